/*
 * Alternative holds one sequence of grammar terms and both rewrites it and writes Java parser
 * source for it. Before generation the grammar is reshaped: removeSeparatedTerms, removeComposed
 * and removeMulti each splice terms into a new array, and manageReturn or manageWhile append Code
 * terms holding generated statements. firstsAtLevel and mayResultToEmpty look at the leading terms
 * to give the start symbols. Emission is split in two: generateFirstOn writes the leading code and
 * the opening test of the first real term. generateNextOn then writes the rest as nested blocks
 * and closes them in reverse with error branches.
 */
package com.sollalix.parser.generator;

public class Alternative extends ParseNode  {
  Term[] terms;

  public Alternative() {
  }
  public Alternative( Term[] terms ){
    this.terms = terms ;
  }

  public void check() {
    String errorString = toString();
    for ( int i = 0 ; i < terms.length ; i++ ){
      terms[i].check();
      if ( terms[i].isComposed() ) {
        ComposedTerm cterm = (ComposedTerm) terms[i] ;
        if ( cterm.mode == 1 ){
          int ctermLength = cterm.alternative.terms.length;
          Term [] newTerms = new Term[terms.length + ctermLength - 1];
          System.arraycopy( terms , 0 , newTerms , 0 , i);
          System.arraycopy( cterm.alternative.terms , 0 , newTerms , i , ctermLength);
          System.arraycopy( terms , i + 1 , newTerms , ctermLength + i , terms.length - (i + 1));
        }
      }
    }
    int nbCode = -1 ;
    for ( int i = 0 ; i < terms.length ; i++ ){
      if ( terms[i].isCode() ) { nbCode++ ; }
    }
    if ( nbCode == terms.length ) throw new CheckRuleException(errorString+" : Empty alternative must be declared with <empty>" ) ;
  }

  public String errorName(Scope scope) {
    return terms[firstNotCodeTermIndex()].errorName(scope);
  }

  /**
   * Gives the position of the first term that must consume input, or -1 when every term may match
   * nothing; mayResultToEmpty relies on that -1.
   */
  public int firstNonePotentialEmptyTermIndex(Scope scope) {
    for ( int i = 0 ; i < terms.length ; i++ ){
      if ( ! terms[i].mayResultToEmpty(scope) ) return i;
    }
    return -1;
  }

  /**
   * Skips leading Code terms; returns terms.length when all terms are code, so callers that index
   * with the result assume at least one non-code term exists.
   */
  public int firstNotCodeTermIndex() {
    int i ;
    for ( i = 0 ; i < terms.length && terms[i].isCode() ; i++ ) {}
    return i;
  }

  /**
   * Merges the first sets of every term from the first non-code one up to and including the first
   * that cannot be empty. Because an empty-capable term lets the next term start the match, each
   * of them adds to the set. Example: code, A (may be empty), B, C gives start 1, end 2, so A and
   * B are merged.
   */
  public String[] firstsAtLevel(int level, Scope scope) {
    int start = firstNotCodeTermIndex();
    int end   = firstNonePotentialEmptyTermIndex(scope);
    String[][]  each = new String[end-start+1][];
    for ( int i = start ; i <= end ; i++ ){
      each[ i - start ] = terms[i].firstsAtLevel(level, scope);
    }
    return merge(each);
  }

  /**
   * Leading Code terms are written as plain statements; only the first real term writes its
   * opening test, which generateNextOn later continues.
   */
  public void generateFirstOn(Scope scope, StringBuffer stream, int tabs) {
    int index = firstNotCodeTermIndex();
    for ( int i = 0 ; i < index ; i++ ){
      terms[i].generateOn(scope, stream, tabs);
    }
    terms[index].generateFirstOn(scope, stream, tabs);
  }

  /**
   * Each term after the first real one is indented one level deeper for every earlier non-code
   * term that cannot be empty, since that term opened a block. tabsI keeps each term's depth so
   * the closing pass can match it.
   */
  public void generateNextOn(Scope scope, StringBuffer stream, int tabs) {
    int incTab = 0 ;
    int[] tabsI = new int[terms.length] ;
    for ( int i = firstNotCodeTermIndex()+1 ; i < terms.length ; i++ ){
      tabsI[i] = tabs + 1 + incTab ;
      terms[i].generateOn(scope, stream, tabsI[i]);
      if ( ! terms[i].isCode() &&  ! terms[i].mayResultToEmpty(scope) ) incTab++ ;
    }
    // Walks backwards so the innermost block closes first. Each non-code term not already closed
    // gets a closing brace and an else that throws ParseException naming that term.
    for ( int i = terms.length - 1  ; i > firstNotCodeTermIndex() ; i-- ) {
      if ( ! terms[i].isCode() &&  ! terms[i].alreadyClosed(scope) ) {
        crtabs(stream , tabsI[i]);
        stream.append("}");
        crtabs(stream , tabsI[i]);
        stream.append("else {");
        crtabs(stream , tabsI[i]+1);
        stream.append("throw new ParseException(new String[]{\"");
        stream.append(terms[i].errorName(scope));
        stream.append("\"});}");
      }
    }
  }

  /**
   * Index of the first composed term in mode 1, or -1; removeComposed needs a non-negative result.
   */
  public int hasFakeComposed() {
    for ( int i = 0 ; i < terms.length ; i++ ){
      if ( terms[i].isComposed() && ((ComposedTerm) terms[i]).mode == 1 ){
        return i;
      }
    }
    return -1;
  }

  public boolean isEmptyAlternative() {
    return false;
  }

  /**
   * Makes sure the generated method ends by returning. A return is added when there are no terms,
   * when the last term is not code, or when its source lacks "return" followed by '.', ' ', '(' or
   * '"'.
   */
  public void manageReturn(Scope scope) {
    boolean needAddition = false;
    int index = terms.length ;
    if ( index > 0 ) {
      if ( ! terms[index-1].isCode() ) {
        needAddition = true ;
      }
      else {
        String source = ((Code) terms[index-1]).source ;
        if ( source.indexOf("return.")==-1 && source.indexOf("return ")==-1 && source.indexOf("return(")==-1 && source.indexOf("return\"")==-1 )
          needAddition = true;
      }
    }
    else needAddition = true ;
    // The added statement depends on the rule type. Object type Foo gives "return new Foo();",
    // array type Foo[] gives "return new Foo[]{};", and a primitive type gives "return  1;".
    if ( needAddition ) {
      System.arraycopy(terms, 0, terms=new Term[index+1], 0, index);

      String  source =  "return ";
      String  type ;
      if ( scope.isObjectType( type = scope.getRuleType(scope.ruleName) ) ) {
        source += "new "+ type ;
        if ( type.length() > 0 && type.charAt(type.length()-1)==']' ) source += "{};";  // ====> empty Array code
        else source += "();" ;
      }
      else source+=" 1;"  ;
      ((Code) (terms[index] = new Code())).source = source;
    }
  }

  /**
   * Appends the Code terms that a repeat loop needs. With no process names, it appends only
   * "++counter;", and only when the composed term is in mode 3. Otherwise each name adds a
   * "++counter;" and "pushArrayElement(name);" pair, so names {a,b} add four terms. Returns true
   * when names exist, which tells the caller to keep an array buffer.
   */
  public boolean manageWhile( Scope scope, ComposedTerm cterm, String loopIndex ) {
    String[] names = cterm.getAllProcessNames() ;
    int index = terms.length ;
    boolean countingNeeded = false ;
    if ( names.length == 0 ) {
      if ( cterm.mode == 3 ) {    // Il faut compter pour vérifier si le nombre est correct
        System.arraycopy(terms, 0, terms=new Term[index+1], 0, index);
        ((Code) (terms[index] = new Code())).source = ("++")+loopIndex+';';
      }
    }
    else {
     countingNeeded = true ;
     System.arraycopy(terms, 0, terms=new Term[index+2*names.length], 0, index);
     for ( int i = 0 ; i < names.length ; i++ ) {
      StringBuffer stream = new StringBuffer();
      stream.append("++").append(loopIndex).append(';');
      ((Code) (terms[index+2*i] = new Code())).source = stream.toString() ;
      stream = new StringBuffer();
      stream.append("pushArrayElement(").append(names[i]).append(");");
      ((Code) (terms[index+2*i+1] = new Code())).source = stream.toString() ;
     }
    }
    return countingNeeded ;
  }

  public boolean mayResultToEmpty(Scope scope) {
    return  firstNonePotentialEmptyTermIndex(scope) < 0 ;
  }

  /**
   * Builds the alternative that follows the first real term. It drops the leading code and that
   * term, and puts a Code term in slot 0 that sets the term's process name to null (two spaces
   * when it has none). The result is an EmptyAlternative when every remaining term is code.
   */
  public Alternative newFromRemoveMulti() {
    int firstIndex = firstNotCodeTermIndex();
    boolean allCode = true ;
    Term[] newTerms = new Term[terms.length - firstIndex] ;
    for ( int i = firstIndex + 1  ; i < terms.length ; i++ ){
      if ( ! terms[i].isCode() ) { allCode = false ; }
      newTerms[i-firstIndex] = terms[i] ;
    }
    Alternative result = allCode ? new EmptyAlternative() : new Alternative() ;
    result.terms = newTerms ;
    newTerms[0] = new Code();
    StringBuffer stream = new StringBuffer();
    String arrayToNull=terms[firstIndex].getProcessName();
    if ( arrayToNull.length() > 0 ){
      stream.append(arrayToNull);
      stream.append(" = null;");
    }
    else stream.append("  ");
    ((Code) newTerms[0]).source = stream.toString() ;
    return result ;
  }

  /**
   * Inlines the terms of the first mode-1 composed term in its place, so a list of length n whose
   * group holds m terms becomes n+m-1 long.
   */
  public Alternative removeComposed() {
    Alternative  alternative = new Alternative();
    int index = hasFakeComposed();
    ComposedTerm term = (ComposedTerm) terms[index];
    Term [] t = alternative.terms = new Term[terms.length+term.alternative.terms.length-1];
    System.arraycopy( terms , 0 , t , 0 , index);
    System.arraycopy( term.alternative.terms , 0 , t , index , term.alternative.terms.length);
    System.arraycopy( terms , index+1 , t , index+term.alternative.terms.length , terms.length-index-1);
    return alternative ;
  }

  /**
   * Replaces the first real term by its copyNoMulti followed by its copyMultiOrNull, making the
   * array one longer; leading code terms keep their positions.
   */
  public Alternative removeMulti() {
    Alternative  alternative = new Alternative();
    Term [] t = alternative.terms = new Term[terms.length+1];
    int index = firstNotCodeTermIndex();
    System.arraycopy( terms , 0    , t , 0 , index   );
                       t [ index   ]   = terms[index].copyNoMulti();
                       t [ index+1 ]   = terms[index].copyMultiOrNull();
    System.arraycopy( terms , index + 1 , t , index+2 , terms.length-index-1);
    return alternative ;
  }

  /**
   * Each separated term expands to its two parts, so twice the length is the largest size needed.
   * Composed terms are rewritten in place recursively. j ends as the last filled index, so j+1 is
   * the final count.
   */
  public void removeSeparatedTerms(){
    int j = -1 ;
    Term[] newTerms = new Term[terms.length*2] ;
    for ( int i = 0 ; i < terms.length ; i++ ) {
      Term t ;
      if ( (t = terms[i]).isSeparedTerms() ) {
        j++ ; newTerms[j]=((SeparatedTerms) t).firstTerm();
        j++ ; newTerms[j]=((SeparatedTerms) t).secondTerm();
      }
      else {
        if ( t.isComposed() ) ((ComposedTerm) t).removeSeparatedTerms();
        j++; newTerms[j]=t;
      }
    }
    j++;
    System.arraycopy(newTerms,0,terms=new Term[j],0,j);
  }

  /**
   * Checks terms[0] directly, so a leading Code term makes this false.
   */
  public boolean startWithATerminal() {
    return terms[0] instanceof Terminal ;
  }

  public boolean startWithMulti() {
    return terms[firstNotCodeTermIndex()].mode == 3 ;
  }

  public boolean startWithMultiOrNull() {
    return terms[firstNotCodeTermIndex()].mode == 2 ;
  }

  /**
   * Printing stops at the first null slot.
   */
  public void toString(StringBuffer stream) {
    for ( int i = 0 ; i < terms.length ; i++ ){
      if ( i != 0 ) stream.append(" ") ;
      if ( terms[i]==null ) break;
      terms[i].toString(stream);
    }

  }



}
