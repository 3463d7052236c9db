/*
 * ComposedTerm is a bracketed group of terms, backed by its own Alternative, that is either
 * inlined (mode 1) or turned into a generated while loop. getAllProcessNames and getProcessName
 * derive, and cache, the variable names the loop fills. computeSmartType and smartType pick the
 * element type for the array built from those values. generateOn declares the loop flag and
 * counter, then has the inner alternative append counting code through manageWhile. It then writes
 * the loop body with the alternative's generateFirstOn and generateNextOn, and finally the stop
 * condition and array creation. Mode 2 groups may be empty, and mode 3 loops throw when they ran
 * zero times.
 */
package com.sollalix.parser.generator;

public class ComposedTerm extends Term {
  Alternative alternative;
  int bufferSize = -1;
  private String processName;
  private String[] processNames;
  private String smartType;

  public ComposedTerm() {
    super();
  }

  public ComposedTerm(Alternative alt) {
    super();
    alternative = alt;
  }

  /**
   * Non-inlined groups may not be built from an empty alternative, and their process names must be
   * unique, since each name becomes a separate array variable.
   */
  public void check() {
    if (mode != 1 && alternative.isEmptyAlternative())
      throw new CheckRuleException(
          toString() + ": ComposedTerm may not be made of an 'empty' alternative.");
    if (mode != 1) {
      String[] names = getAllProcessNames();
      for (int i = 0; i < names.length; i++) {
        for (int j = i + 1; j < names.length; j++) {
          if (names[i].equals(names[j]))
            throw new CheckRuleException(
                toString() + ": ComposedTerm may not have terms that share the same name.");
        }
      }
    }
  }

  /**
   * Caches its result in smartType. The result is "Object" when any inner term is composed, when
   * the named terms disagree, or when none is named; otherwise it is the rule type of the one
   * shared name. Terms with an empty process name are skipped.
   */
  public String computeSmartType(Scope scope) {
    if (smartType != null) return smartType;

    Term[] terms = alternative.terms;
    String name = null;
    for (int i = 0; i < terms.length; i++) {
      Term t;
      if ((t = terms[i]) == null) break;
      if (t.isComposed())
        return smartType = "Object";

      String name2;
      if ((name2 = t.getProcessName()).length() == 0) continue;

      if (name == null) name = name2;
      else if (!name.equals(name2)) return smartType = "Object";
    }
    if (name == null) return smartType = "Object";
    return smartType = scope.getRuleType(name);
  }

  public String errorName(Scope scope) {
    return alternative.errorName(scope);
  }

  /**
   * Index of the first inner term that is neither code nor mode 2, or -1.
   */
  public int firstNonePotentialRepeatOrNullTermIndex() {
    Term[] terms = alternative.terms;
    for (int i = 0; i < terms.length; i++) {
      if (terms[i].mode != 2 && !terms[i].isCode()) return i;
    }
    return -1;
  }

  /**
   * Merges first sets from term 0 through that index, since mode-2 terms and code before it may be
   * skipped.
   */
  public String[] firstsAtLevel(int level, Scope scope) {
    Term[] terms = alternative.terms;
    int end = firstNonePotentialRepeatOrNullTermIndex();
    String[][] each = new String[end + 1][];
    for (int i = 0; i <= end; i++) {
      each[i] = terms[i].firstsAtLevel(level, scope);
    }
    return merge(each);
  }

  /**
   * Mode 1 groups write nothing here because removeComposed splices them into their parent.
   */
  public void generateOn(Scope scope, StringBuffer stream, int tabs) {
    if (mode == 1) return;
    String name = getProcessName();
    String loop = scope.repeatMarkWithId();
    String repeat = scope.repeatCounterWithId();
    crtabs(stream, tabs);
    scope.addLocal(loop, "boolean");
    stream.append(loop);
    stream.append(" = true;");
    // Must run before the body is generated, because it appends the counting and pushArrayElement
    // code to alternative.terms.
    boolean needArrayBuffer = alternative.manageWhile(scope, this, repeat);
    if (mode == 3 || needArrayBuffer) {
      scope.addLocal(repeat, "int");
      crtabs(stream, tabs);
      stream.append(repeat);
      stream.append(" = 0;");
    }
    if (needArrayBuffer) {
      scope.addLocal(name, smartType(scope));
      if (linked) {
        String[] names = getAllProcessNames();
        for (int i = 0; i < names.length; i++)
          pushArrayElementIncr(stream, tabs, names[i], repeat);
      }
    }
    crtabs(stream, tabs);
    stream.append("while (");
    stream.append(loop);
    stream.append("){");
    Term[] terms = alternative.terms;
    int index = alternative.firstNotCodeTermIndex();
    for (int i = 0; i < index; i++) {
      terms[i].generateOn(scope, stream, tabs + 1);
    }
    if (terms[index].mode == 1) {
      terms[index].generateFirstOn(scope, stream, tabs + 1);
    } else {
      terms[index].generateOn(scope, stream, tabs + 1);
    }
    // A mode-2 first term does not open an extra block, so the remaining terms stay one level less
    // indented.
    alternative.generateNextOn(scope, stream, tabs + (terms[index].mode == 2 ? 0 : 1));
    int noneEmptyIndex = firstNonePotentialRepeatOrNullTermIndex();
    // When the first inner term must match, the loop ends through the else of its opening test.
    // Otherwise nested ifs check each term's variable against its testValue, and the flag is
    // cleared only when all still hold that value, meaning nothing was matched.
    if (noneEmptyIndex == 0) {
      stream.append("}");
      crtabs(stream, tabs + 1);
      stream.append("else");
      crtabs(stream, tabs + 2);
      stream.append(loop);
      stream.append(" = false ;}");
    } else {
      for (int i = 0; i <= noneEmptyIndex; i++) {
        if (!terms[i].isCode()) {
          crtabs(stream, tabs + 1 + i);
          stream.append("if (");
          stream.append(terms[i].getProcessName());
          stream.append(" == " + terms[i].testValue(scope) + ")");
        }
      }
      crtabs(stream, tabs + 2 + noneEmptyIndex);
      stream.append(loop);
      stream.append(" = false ;}");
    }
    // A mode-3 loop throws ParseException if it ran zero times, and builds the array only in the
    // else branch.
    if (mode == 3) {
      crtabs(stream, tabs);
      stream.append("if (");
      stream.append(repeat);
      stream.append(" == 0)");
      crtabs(stream, tabs + 1);
      stream.append("throw new ParseException(new String[]{\"");
      stream.append(errorName(scope));
      stream.append("\"});");
      if (needArrayBuffer) {
        crtabs(stream, tabs);
        stream.append("else {");
        createArrayOfElements(stream, tabs + 1, name, repeat, smartType(scope));
        crtabs(stream, tabs);
        stream.append("}");
      }
    } else if (needArrayBuffer) {
      // When not linked, the variable becomes null after zero passes instead of an empty array.
      if (!linked) {
        crtabs(stream, tabs);
        stream.append("if (");
        stream.append(repeat);
        stream.append(" > 0){");
        createArrayOfElements(stream, tabs + 1, name, repeat, smartType(scope));
        crtabs(stream, tabs);
        stream.append("}");
        stream.append("else {");
        crtabs(stream, tabs + 1);
        stream.append(name);
        stream.append(" = null;}");
      } else createArrayOfElements(stream, tabs, name, repeat, smartType(scope));
    }
  }

  /**
   * Collects the names of composed and non-terminal terms in order, trims the array to the count
   * found, and caches it.
   */
  public String[] getAllProcessNames() {
    if (processNames != null) return processNames;
    Term[] terms = alternative.terms;

    String[] names = new String[terms.length];
    int size = 0;
    for (int i = 0; i < terms.length; i++) {
      Term term;
      if ((term = terms[i]).isComposed() || term.isNotATerminal()) names[size++] = term.getProcessName();
    }
    System.arraycopy(names, 0, names = new String[size], 0, size);
    processNames = names;
    return names;
  }

  /**
   * Joins the names with '_' and adds "_array" unless mode 1, so names {expr, stmt} in mode 3 give
   * "expr_stmt_array"; it is "" and cached when there are none.
   */
  public String getProcessName() {
    if (processName != null) return processName;
    StringBuffer stream = new StringBuffer();
    String[] names = getAllProcessNames();
    if (names.length == 0) {
      processName = "";
      return "";
    }
    for (int i = 0; i < names.length; i++) {
      if (i > 0) stream.append("_");
      stream.append(names[i]);
    }
    if (mode != 1) stream.append("_array");

    return processName = stream.toString();
  }

  public boolean isComposed() {
    return true;
  }

  public boolean mayResultToEmpty(Scope scope) {
    if (mode == 2) return true;
    return alternative.mayResultToEmpty(scope);
  }

  /**
   * Mode 3 loops already throw on zero passes, so the caller's closing pass skips them.
   */
  public boolean alreadyClosed(Scope scope) {
    return super.alreadyClosed(scope) || mode == 3;
  }

  public void removeSeparatedTerms() {
    alternative.removeSeparatedTerms();
  }

  /**
   * When the type is "Object", every non-code, non-terminal inner term must have the same
   * testValue, since values go into one array; a mismatch throws CheckRuleException.
   */
  public String smartType(Scope scope) {
    if (smartType != null) return smartType;
    String type = computeSmartType(scope);
    if (type.equals("Object")) {
      String testValue = null;
      Term[] terms = alternative.terms;
      for (int i = 0; i < terms.length; i++) {
        Term term;
        if ((term = terms[i]) == null) break;
        if (term.isCode()) continue;
        if (term.isTerminal()) continue;
        if (testValue == null) testValue = term.testValue(scope);
        else if (!testValue.equals(term.testValue(scope))) throw new CheckRuleException(
            toString()
                + " : in a composed term, base-types cannot be mixed with reference-types, nor with other base-types.");
      }
    }
    return type;
  }

  public void toStringTerm(StringBuffer stream) {
    stream.append('[');
    alternative.toString(stream);
    stream.append(']');
  }
}
