package de.renlezo.generalclasses.android.db;

import de.renlezo.generalclasses.bl.EasyParser;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.EasyXML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Node;

/**
 * Represents a statement that is read from an xml file for setting up the db schema
 *
 */
public class EasyAndroidDBCreatorStatement implements Comparable<EasyAndroidDBCreatorStatement>{
  public static final String XML_ELEMENT_NAME = "statement";
  public static final String NAME_ATTRIBUTE_NAME = "name";
  public static final String FORMAT_VERSION_ATTRIBUTE_NAME = "formatVersion";
  public static final String DEPENDENCIES_ATTRIBUTE_NAME = "depends";

  /**
   * Set only by createFromXMLNode, which rejects a null or empty name.
   */
  private String name;
  /**
   * Trimmed entries of the comma-separated "depends" attribute.
   */
  private List<String> dependencies;
  /**
   * Trimmed, non-empty SQL statements, in the order they appear in the element text.
   */
  private List<String> statements;

  @Override
  public int compareTo(EasyAndroidDBCreatorStatement compare) {
    // A null argument makes this object the greater one; otherwise the names decide, so name must
    // be set.
    if(compare == null){
      return 1;
    }
    return this.name.compareTo(compare.name);
  }

  /**
   * node.getTextContent() contains all statements that are contained in this node (xml node statement); they are separated by ";".
   * The use of ";" inside quoted text of the statements is allowed because quoted text is read as a whole.
   * @param textBody the text containing the statements
   * @return the single statements
   */
  private static List<String> parseStatements(String textBody){
    EasyParser easyParser = new EasyParser(textBody);
    List<String> tags = new ArrayList<String>();
    tags.add("'");
    tags.add(";");
    List<String> statements = new ArrayList<String>();
    boolean done = false;
    String currentStatement = "";
    // Each pass reads up to the next quote or semicolon; the loop treats a null tag as the end of
    // the text and stops after adding the remainder. Example: "insert into t values('a;b'); select
    // 1" gives "insert into t values('a;b')" and "select 1".
    while(!done){
      EasyParser.ReadUntilItem item = easyParser.readUntilOrEnd(tags, false);
      if(item.getTag()==null){
        // Newlines become spaces, so each statement comes out on one line.
        statements.add((currentStatement + item.getText().trim()).replace("\n", " ").trim());
        done = true;
      } else if(item.getTag().equals("'")){
        // The text before a quote is kept untrimmed and everything up to the closing quote is
        // appended raw, so a ';' inside quotes never splits a statement.
        currentStatement += item.getText() + "'";
        currentStatement += easyParser.readUntilOrEnd("'", false) + "'";
      } else {
        statements.add((currentStatement + item.getText().trim()).replace("\n", " ").trim());
        currentStatement = new String("");
      }
    }
    return statements;
  }

  /**
   * read a DBCreatorStatement from an xml node
   */
  protected static EasyAndroidDBCreatorStatement createFromXMLNode(Node node) throws Exception{
    EasyAndroidDBCreatorStatement result = new EasyAndroidDBCreatorStatement();
    // Only format version "1" is accepted; any other value throws.
    if(!"1".equals(EasyXML.getAttribute(node, FORMAT_VERSION_ATTRIBUTE_NAME))){
      throw new Exception("Unknown version: " + EasyXML.getAttribute(node, FORMAT_VERSION_ATTRIBUTE_NAME));
    }
    result.name = EasyXML.getAttribute(node, NAME_ATTRIBUTE_NAME);
    if(result.name == null || result.name.length() == 0){
      throw new Exception("Missing node name!");
    }
    String statementsContent = node.getTextContent();
    if(statementsContent == null){
      statementsContent = "";
    }
    // Comments are removed before splitting, so a ';' inside a comment does not end a statement; a
    // "-- " comment runs to the next newline.
    Map<String, List<String>> ignoreInnerTextFor = new TreeMap<String, List<String>>();
    ignoreInnerTextFor.put("-- ", Collections.singletonList("\n"));
    ignoreInnerTextFor.put("/*", Collections.singletonList("*/"));
    statementsContent = EasyParser.removeTextBetweenTags(statementsContent, ignoreInnerTextFor, false);
    List<String> statements = parseStatements(statementsContent);
    result.statements = new ArrayList<String>();
    for (String i : statements) {
      String statement = i;
      statement = statement.trim();
      // Pieces that are empty after trimming, such as the one after a trailing ';', are dropped.
      if(statement.length()>0){
        result.statements.add(statement);
      }
    }
    // A missing "depends" attribute is treated as an empty string.
    List<String> dependenciesString = EasyUtil.getAllTokens(EasyUtil.nullValue(EasyXML.getAttribute(node, DEPENDENCIES_ATTRIBUTE_NAME),""), ',');
    result.dependencies = new ArrayList<String>();
    for (String i : dependenciesString) {
      result.dependencies.add(i.trim());
    }
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("DBCreatorStatement{");
    sb.append("name = '" + name + "'");
    sb.append("dependencies = >>" + EasyUtil.toString(dependencies, "'", "'", ",") + "<<"); 
    sb.append("statements = >>" + EasyUtil.toString(statements, "'", "'", ",") + "<<"); 
    sb.append("}");
    return sb.toString();
  }

  /**
   * 
   * @return may not be null or empty
   */
  protected String getName(){
    return name;
  }
  /**
   * True when every dependency name is in executedStatementNames, so a statement with no
   * dependencies is always ready; the check works on a copy and leaves both inputs unchanged.
   */
  protected boolean dependenciesOk(Set<String> executedStatementNames){
    Set<String> checkDependencies = new TreeSet<String>();
    checkDependencies.addAll(dependencies);
    checkDependencies.removeAll(executedStatementNames);
    return checkDependencies.isEmpty();
  }
  protected List<String> getStatements() {
    return statements;
  }

}
