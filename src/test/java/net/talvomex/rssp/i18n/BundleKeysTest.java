package net.talvomex.rssp.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.console.repository.PolicyRepositoryItemStrategy;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.console.repository.ResponseRepositoryItemStrategy;
import net.talvomex.rssp.entity.policy.DeploymentJob;

/**
 * Walks the sources for the literal keys the code reads from its bundles, the way I18n.main does
 * for getI18n("..."), and checks that each bundle holds them; likewise the keys of the web pages
 * and the mnemonics that menus unbox. Also checks that the images the console names on its start
 * path are on the class path.
 */
public class BundleKeysTest
{
  private static final Path SRC = Paths.get("src/main/java");

  private static final Path WEBAPPS = Paths.get("src/main/webapps");

  private static final String GUI = "net.talvomex.rssp.i18n.gui";

  private static final String WEB = "net.talvomex.rssp.web.i18n.ApplicationResources";

  private static final String DMWEB = "net.talvomex.rssp.dmweb.i18n.ApplicationResources";

  private static final String KEY = "\\s*\\(\\s*\"([^\"]+)\"\\s*[,)]";

  /** bundle, call whose first literal argument is a key of it, text a file must hold for the call to count */
  private static final String[][] RULES = {
    { GUI, "(?:I18n\\.getInstance\\(\\)|\\bi18n)\\s*\\.\\s*(?:getI18n|getI18nNoAmpersand|format)" + KEY, null },
    { GUI, "new\\s+LocalizedMessage" + KEY, null },
    { "net.talvomex.gui.i18n.I18n", "I18n\\.getInstance\\(\\)\\s*\\.\\s*getString" + KEY, "import net.talvomex.gui.i18n.I18n;" },
    { "net.talvomex.rssp.ccengine.i18n.ccengine", "(?:CCEngine\\s*\\.\\s*getResourceBundle\\(\\)|\\bengineRes)\\s*\\.\\s*getString" + KEY, null },
    { "net.talvomex.rssp.ccengine.i18n.ccengine", "BundleMessage\\s*(?:\\(|\\.\\s*renderMessage\\s*\\()\\s*CCEngine\\s*\\.\\s*getBundleFileName\\s*\\(\\)\\s*,\\s*\"([^\"]+)\"", null },
    { "net.talvomex.rssp.install.i18n.externalized", "BundleMessage\\s*\\(\\s*(?:\\w+\\.)?EXTERNAL_TEXT\\s*,\\s*\"([^\"]+)\"", null },
    { "net.talvomex.rssp.i18n.ServerMessage", "getServerMessage\\(\\)\\s*\\.\\s*getString" + KEY, null },
    { "net.talvomex.util.Util", "\\bbundle\\s*\\.\\s*getString" + KEY, "\"net.talvomex.util.Util\"" },
    { "net.talvomex.gui.grid.grid", "(?:getGridBundle\\(\\)|gridBundle)\\s*\\.\\s*getString" + KEY, null },
    { "net.talvomex.gui.calendar.calendar", "calendarBundle\\s*\\.\\s*getString" + KEY, null },
    { "net.talvomex.rssp.web.i18n.AppletUI", "\\brc\\s*\\.\\s*getString" + KEY, "\"net.talvomex.rssp.web.i18n.AppletUI\"" },
  };

  private static final String[] OTHER_BUNDLES = {
    "net.talvomex.rssp.i18n.HelpMap", "net.talvomex.rssp.i18n.eula", "net.talvomex.rssp.i18n.Help",
    "net.talvomex.rssp.ccengine.i18n.issdk", "net.talvomex.rssp.i18n.HelpTipsContent", WEB, DMWEB,
  };

  /** images the console's start path loads by path, besides the ImageManager ones */
  private static final String[] START_IMAGES = {
    "/net/talvomex/util/uparrow.gif", "/net/talvomex/util/downarrow.gif",
    "/net/talvomex/rssp/console/images/iss_logo_no_shadow.gif", "/net/talvomex/rssp/console/images/splash_top.png",
    "/net/talvomex/rssp/console/images/splash_east.png", "/net/talvomex/rssp/console/images/splash_java.png",
    "/net/talvomex/rssp/console/images/splash_name.png", "/net/talvomex/rssp/console/images/splash_version.png",
  };

  private static final Pattern COMMENT_OR_LITERAL =
      Pattern.compile("(\"[^\"\\\\\\n]*+(?:\\\\.[^\"\\\\\\n]*+)*+\"|'[^'\\\\\\n]*+(?:\\\\.[^'\\\\\\n]*+)*+')|//[^\\n]*+|/\\*.*?\\*/", Pattern.DOTALL);

  /** the source with its comments blanked, string and char literals kept */
  private static String code(Path file)
  {
    try
    {
      Matcher m = COMMENT_OR_LITERAL.matcher(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
      StringBuffer sb = new StringBuffer();
      while (m.find())
      {
        m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) != null ? m.group(1) : " "));
      }
      return m.appendTail(sb).toString();
    }
    catch (IOException e)
    {
      throw new IllegalStateException(file.toString(), e);
    }
  }

  private static List<String> sources() throws IOException
  {
    try (Stream<Path> files = Files.walk(SRC))
    {
      return files.filter(p -> p.toString().endsWith(".java")).map(BundleKeysTest::code).collect(Collectors.toList());
    }
  }

  @Test
  public void everyBundleLoadsAndHoldsEveryKeyTheCodeReads() throws IOException
  {
    List<String> sources = sources();
    List<String> missing = new ArrayList<String>();
    int found = 0;
    for (String[] rule : RULES)
    {
      ResourceBundle bundle = ResourceBundle.getBundle(rule[0]);
      Pattern call = Pattern.compile(rule[1]);
      TreeSet<String> keys = new TreeSet<String>();
      for (String source : sources)
      {
        if (rule[2] != null && !source.contains(rule[2]))
          continue;
        Matcher m = call.matcher(source);
        while (m.find())
          keys.add(m.group(1));
      }
      found += keys.size();
      for (String key : keys)
      {
        if (!bundle.containsKey(key))
          missing.add(rule[0] + ": " + key);
      }
    }
    for (I18nCommon common : I18nCommon.values())
    {
      if (!ResourceBundle.getBundle(GUI).containsKey(common.getKey()))
        missing.add(GUI + ": " + common.getKey());
    }
    for (String name : OTHER_BUNDLES)
      ResourceBundle.getBundle(name);
    assertTrue("no keys found under " + SRC.toAbsolutePath(), found > 3000);
    assertEquals("keys missing from their bundles", "[]", missing.toString());
  }

  /** the bean:message keys of the JSPs, and error.code.<status> for each error page of a web.xml (ErrorHandlerAction) */
  @Test
  public void webPagesFindTheirMessages() throws IOException
  {
    Pattern message = Pattern.compile("<bean:message\\s[^>]*?key=\"([^\"<%$]+)\"");
    Pattern errorCode = Pattern.compile("<error-code>\\s*(\\d+)\\s*</error-code>");
    List<String> missing = new ArrayList<String>();
    int found = 0;
    List<Path> pages;
    try (Stream<Path> files = Files.walk(WEBAPPS))
    {
      pages = files.filter(p -> p.toString().matches(".*\\.(jspf?|xml)")).collect(Collectors.toList());
    }
    for (Path page : pages)
    {
      String text = new String(Files.readAllBytes(page), StandardCharsets.ISO_8859_1);
      ResourceBundle bundle = ResourceBundle.getBundle(page.startsWith(WEBAPPS.resolve("dmweb")) ? DMWEB : WEB);
      for (Matcher m = message.matcher(text); m.find(); found++)
      {
        if (!bundle.containsKey(m.group(1)))
          missing.add(page + ": " + m.group(1));
      }
      for (Matcher m = errorCode.matcher(text); m.find(); found++)
      {
        if (!ResourceBundle.getBundle(WEB).containsKey("error.code." + m.group(1)))
          missing.add(page + ": error.code." + m.group(1));
      }
    }
    assertTrue("no keys found under " + WEBAPPS.toAbsolutePath(), found > 100);
    assertEquals("keys missing from the web bundles", "[]", missing.toString());
  }

  /** setMnemonic(AppMenuBar.getMnemonic(key)) unboxes: the key's text needs a '&' or key.mnemonic must exist */
  @Test
  public void unboxedMenuMnemonicsExist() throws IOException
  {
    ResourceBundle gui = ResourceBundle.getBundle(GUI);
    Pattern unboxed = Pattern.compile("setMnemonic\\(\\s*AppMenuBar\\s*\\.\\s*getMnemonic\\(\\s*(\\w+)\\s*\\)\\s*\\)");
    List<String> missing = new ArrayList<String>();
    int found = 0;
    for (String source : sources())
    {
      for (Matcher m = unboxed.matcher(source); m.find(); found++)
      {
        Matcher assigned = Pattern.compile("\\b" + m.group(1) + "\\s*=\\s*\"([^\"]+)\"\\s*;").matcher(source.substring(0, m.start()));
        String key = null;
        while (assigned.find())
          key = assigned.group(1);
        if (key == null)
          missing.add("no literal key for " + m.group());
        else if (!gui.containsKey(key + ".mnemonic") && !(gui.containsKey(key) && gui.getString(key).indexOf('&') >= 0))
          missing.add(key + ".mnemonic");
      }
    }
    assertTrue("no unboxed mnemonics found under " + SRC.toAbsolutePath(), found > 0);
    assertEquals("mnemonics missing from " + GUI, "[]", missing.toString());
  }

  /**
   * Keys built from a prefix: the time filter's entries (RelativeDatePanel: the names of init.xml's relative dates,
   * custom and relative), the deployment summary's headings and the deployment wizard's title and help topic
   * (DeploymentSummaryPanel, AbstractPolicyDeploymentCommandOperator and PolicyDeploymentCommandOperator, per
   * action), the legacy repository tables' name column, the assets' Latest Event filter (ComponentConstants), and
   * the status bar texts of Analysis' perspectives and Manage Incidents and Exceptions.
   */
  @Test
  public void prefixedKeysExist() throws IOException
  {
    List<String> keys = new ArrayList<String>();
    Matcher m = Pattern.compile("<relativeDate name=\"([^\"]+)\"")
        .matcher(new String(Files.readAllBytes(Paths.get("src/main/resources/init.xml")), StandardCharsets.UTF_8));
    while (m.find())
      keys.add("net.talvomex.rssp.entity.DateFilter." + m.group(1));
    keys.add("net.talvomex.rssp.entity.DateFilter.custom");
    keys.add("net.talvomex.rssp.entity.DateFilter.relative");
    for (DeploymentJob.Action action : DeploymentJob.Action.values())
    {
      keys.add(action.getI18nTitle() + ".deployFollowingPolicies");
      keys.add(action.getI18nTitle() + ".deployToTargets");
      keys.add(action.getI18nTitle() + ".title");
      keys.add(action.getHelpTopic());
      if (action != DeploymentJob.Action.EVENT_DRIVEN)
        keys.add(action.getI18nTitle() + ".scheduledTime.label");
    }
    keys.add(DeploymentJob.Action.DEPLOY.getI18nTitle() + ".deployFollowingPolicies.hyperlink");
    keys.add(DeploymentJob.Action.DEPLOY.getI18nTitle() + ".deployToTargets.hyperlink");
    for (RepositoryItemStrategy strategy : new RepositoryItemStrategy[] {
        new PolicyRepositoryItemStrategy(null), new ResponseRepositoryItemStrategy(null) })
      keys.add(strategy.getNameColumnI18nKey());
    keys.addAll(ComponentConstants.getLatestEvents().values());
    m = Pattern.compile("createMenuItem\\(\\s*\\d+\\s*,\\s*\"([^\"]+)\"")
        .matcher(code(SRC.resolve("net/talvomex/rssp/console/analysis/AnalysisPerspectiveMenu.java")));
    while (m.find())
      keys.add(m.group(1) + ".description");
    keys.add("iss.menu.action.analysis.incidentsExceptions.manage.description");
    ResourceBundle gui = ResourceBundle.getBundle(GUI);
    List<String> missing = new ArrayList<String>();
    for (String key : keys)
    {
      if (!gui.containsKey(key))
        missing.add(key);
    }
    assertEquals("prefixed keys missing from " + GUI, "[]", missing.toString());
  }

  @Test
  public void startPathImagesAndImageManagerIconsResolve() throws IOException
  {
    List<String> missing = new ArrayList<String>();
    for (String path : START_IMAGES)
    {
      if (getClass().getResource(path) == null)
        missing.add(path);
    }
    Matcher m = Pattern.compile("\"([\\w./-]+\\.(?:png|gif))\"")
        .matcher(code(SRC.resolve("net/talvomex/rssp/entity/ImageManager.java")));
    while (m.find())
    {
      String path = "/net/talvomex/rssp/console/images/" + m.group(1);
      if (getClass().getResource(path) == null)
        missing.add(path);
    }
    assertEquals("images missing from the class path", "[]", missing.toString());
  }
}
