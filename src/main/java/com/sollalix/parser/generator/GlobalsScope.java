/*
 * GlobalsScope is the grammar-wide symbol table: rules by name, terminal field names with numeric
 * ids, and the grammar's terminal aliases. terminalAliasFor registers terminals and gives them ids
 * as rules are processed. generateOn then writes the TerminalSymbols and Aliases interfaces from
 * those tables. ruleScope builds a per-rule Scope tied back to this table for getRuleType and
 * isObjectType lookups.
 */
package com.sollalix.parser.generator;

import java.util.Enumeration;
import java.util.Hashtable;

public class GlobalsScope implements ParserNameConvention {
  Hashtable globals;
  Hashtable terminals;
  Hashtable aliases;
  int id = -1;

  public GlobalsScope() {
    globals = new Hashtable();
    terminals = new Hashtable();
  }

  public GlobalsScope(Grammar gram) {
    this();
    Rule[] rules;
    if ((rules = gram.rules) == null) return;
    // Iterating from the end means the rule with the lowest index is stored last, so the first
    // declaration of a duplicate name wins after the message is printed.
    for (int i = rules.length; i-- > 0;) {
      if (globals.get(rules[i].name) != null) {
        System.out.println("Duplicate Rule Name : " + rules[i].name);
      }
      globals.put(rules[i].name, rules[i]);
    }
    aliases = gram.terminalAliases;
  }

  public void generateOn(StringBuffer stream) {
    String alias;
    String[] outputAliases = new String[terminals.size()];

    stream.append("\r\tinterface TerminalSymbols {");
    for (Enumeration enumeration = terminals.keys(); enumeration.hasMoreElements();) {
      String key;
      String value = (String) terminals.get(key = (String) enumeration.nextElement());
      stream.append("\r\t\t public static final int ");
      stream.append(key);
      stream.append(" = ");
      stream.append(value);
      stream.append(";");
      // Ids come from newId as 0, 1, 2 and so on, so every id indexes outputAliases, and the
      // Aliases array is ordered by terminal id.
      outputAliases[Integer.valueOf(value).intValue()] = key;
    }
    stream.append("\r\r\t}");

    stream.append("\rinterface Aliases {");
    stream.append("\r\tpublic static final String[] allAliases = new String[]{");
    for (int i = 0; i < outputAliases.length; i++) {
      if (i != 0)
        stream.append(",");
      stream.append("\r\t\t\"");
      stream.append(alias = outputAliases[i]);
      stream.append("\"");
      Enumeration enumeration = aliases.keys();
      boolean found = false;
      while (enumeration.hasMoreElements()) {
        String realString = (String) enumeration.nextElement();
        // Each entry is followed by the source string that aliases to it, or else by the field
        // name with its "TokenType" prefix removed, so "TokenTypeIf" falls back to "If".
        if (("TokenType" + (String) aliases.get(realString)).equals(alias)) {
          stream.append(",\"");
          stream.append(realString);
          stream.append("\"");
          found = true;
          break;
        }
      }
      if (!found) {
        stream.append(",\"");
        stream.append(new String(alias.toCharArray(), "TokenType".length(), alias.length()
            - "TokenType".length()));
        stream.append("\"");
      }
    }
    stream.append("};\r}");

  }

  public Rule getRule(String name) {
    return (Rule) globals.get(name);
  }

  /**
   * Adds "[]" once per dimension, so type Foo with dimension 2 gives "Foo[][]"; an unknown rule
   * prints a message and yields "Object".
   */
  public String getRuleType(String name) {
    Rule rule = getRule(name);
    if (rule == null) {
      System.out.println("There is no rule " + name);
      return "Object";
    }
    String type = rule.type;
    for (int i = 1; i <= rule.dimension; i++)
      type += "[]";
    return type;
  }

  /**
   * Returns false only for byte, short, int, long, char, float and double, and true for every
   * other name.
   */
  public boolean isObjectType(String typeName) {
    if (typeName.equals("byte")) return false;
    if (typeName.equals("short")) return false;
    if (typeName.equals("int")) return false;
    if (typeName.equals("long")) return false;
    if (typeName.equals("char")) return false;
    if (typeName.equals("float")) return false;
    if (typeName.equals("double")) return false;
    return true;
  }

  /**
   * id starts at -1, so the first id is "0".
   */
  public String newId() {
    return String.valueOf(++id);
  }

  public Scope ruleScope(Rule rule) {
    Scope scope = new Scope();
    scope.globals = this;
    scope.ruleName = rule.name;
    return scope;
  }

  /**
   * Maps the name through aliases when it has an entry, prefixes "TokenType", and gives the field
   * a new id the first time it is seen, so repeated calls reuse one id.
   */
  public String terminalAliasFor(String name) {
    String alias;
    if ((alias = (String) aliases.get(name)) == null)
      alias = name;

    String terminalFieldName = "TokenType" + alias;
    Object id;
    if ((id = terminals.get(terminalFieldName)) == null)
      terminals.put(terminalFieldName, id = newId());
    return terminalFieldName;
  }

  /**
   * Returns the first alias key whose value equals name, or name itself when none matches.
   */
  public String terminalReverseAliasFor(String name) {
    for (Enumeration enumeration = aliases.keys(); enumeration.hasMoreElements();) {
      String key;
      if (((String) aliases.get(key = (String) enumeration.nextElement())).equals(name))
        return key;
    }
    return name;
  }

}
