/*
 * EmptyAlternative is an alternative made only of Code terms that matches without consuming input.
 * It contributes no first symbols, writes nothing for the first step, and in generateNextOn adds a
 * return and writes its codes.
 */
package com.sollalix.parser.generator;

public class EmptyAlternative extends Alternative {
  public EmptyAlternative() {
    super();
  }

  /**
   * Copies alt's terms without the one at index k, so a list of length n becomes n-1 long.
   */
  public EmptyAlternative(Alternative alt, int k) {
    int lg;
    terms = new Term[(lg = alt.terms.length) - 1];
    System.arraycopy(alt.terms, 0, terms, 0, k);
    System.arraycopy(alt.terms, k + 1, terms, k, lg - k - 1);

  }

  public void check() {
    for (int i = 0; i < terms.length; i++) {
      if (!terms[i].isCode())
        throw new CheckRuleException(toString() + " : 'empty' alternatives are only made of codes and one <empty>");
    }
  }

  public String[] firstsAtLevel(int level, Scope scope) {
    return new String[0];
  }

  public void generateFirstOn(Scope scope, StringBuffer stream, int tabs) {
  }

  /**
   * manageReturn is called first so the appended return is written with the other codes.
   */
  public void generateNextOn(Scope scope, StringBuffer stream, int tabs) {
    manageReturn(scope);
    for (int i = 0; i < terms.length; i++) {
      terms[i].generateOn(scope, stream, tabs);
    }
  }

  public boolean isEmptyAlternative() {
    return true;
  }

  public boolean mayResultToEmpty(Scope scope) {
    return true;
  }

  public boolean startWithComposed() {
    return false;
  }

  public boolean startWithMulti() {
    return false;
  }

  public boolean startWithMultiOrNull() {
    return false;
  }

  public void toString(StringBuffer stream) {
    stream.append(" empty ");
    super.toString(stream);
  }

}
