package net.talvomex.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.Policy;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A policy document given on input opens in CpePanel against its schema in a CML repository, is
 * edited, and is saved back through a PolicyDataStore.
 */
public class CpePanelTest {

    private static final String NAMESPACE = "http://www.talvomex.net/cml/Test/demo";

    private static final String SCHEMA =
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='" + NAMESPACE + "' targetNamespace='" + NAMESPACE + "'"
            + " elementFormDefault='qualified'>"
            + "<xs:element name='policy'><xs:complexType><xs:sequence>"
            + "<xs:element name='Settings'><xs:complexType>"
            + "<xs:attribute name='port' type='xs:int' use='required'/>"
            + "<xs:attribute name='mode'><xs:simpleType><xs:restriction base='xs:string'>"
            + "<xs:enumeration value='fast'/><xs:enumeration value='safe'/></xs:restriction></xs:simpleType></xs:attribute>"
            + "</xs:complexType></xs:element>"
            + "<xs:element name='Host' minOccurs='0' maxOccurs='unbounded'><xs:complexType>"
            + "<xs:attribute name='name' type='xs:string' use='required'/></xs:complexType></xs:element>"
            + "</xs:sequence><xs:attribute name='schema-version' type='xs:string'/></xs:complexType></xs:element>"
            + "</xs:schema>";

    private static final String POLICY =
            "<policy xmlns='" + NAMESPACE + "' schema-version='1.0.0'><Settings port='80' mode='fast' unknown='x'/>"
            + "<Host name='a'/></policy>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void policyIsEditedAndSaved() throws Exception {
        write("cml/Test/demo/demo1_0_0.xsd", SCHEMA);

        final String[] saved = new String[1];
        PolicyDataStore store = new StreamPolicyDataStore(new ByteArrayInputStream(POLICY.getBytes("UTF-8")), "demo",
                new PolicySaveListener() {
                    public boolean savePolicy(Policy policy) {
                        saved[0] = policy.getXml();
                        return policy.isValid();
                    }
                });
        StartupParameters parameters = new CommandLineStartupParameters(new String[]{
                "--cmlRepository", folder.getRoot().getPath(), "--prohibitSaveInvalid", ""});
        CpePanel panel = new CpePanel(new ResourceLoader(store, new FileSchemaDataStore(parameters),
                new NullSupportDocumentDataStore(), parameters));
        assertTrue(panel.isPolicyValid());
        assertFalse(panel.isPolicyDirty());

        CompositePolicyElement root = (CompositePolicyElement) panel.getRootPolicyElement();
        CompositePolicyElement settings = (CompositePolicyElement) root.getChildElements().get(0);
        try {
            settings.getAttribute("port").setValue("eighty");
        } catch (net.talvomex.cpe.type.ValidationException expected) {
            assertFalse(panel.isPolicyValid());
        }
        assertFalse(panel.savePolicy());
        settings.getAttribute("port").setValue("8080");
        settings.getAttribute("mode").setValue("safe");
        ((ListPolicyElement) root.getChildElements().get(1)).addItem("b");
        assertTrue(panel.isPolicyValid());
        assertTrue(panel.isPolicyDirty());

        assertTrue(panel.savePolicy());
        assertFalse(panel.isPolicyDirty());
        Element policy = XmlUtil.parse(new ByteArrayInputStream(saved[0].getBytes("UTF-8"))).getRootElement();
        Element savedSettings = policy.getChild("Settings", policy.getNamespace());
        assertEquals("1.0.0", policy.getAttributeValue("schema-version"));
        assertEquals("8080", savedSettings.getAttributeValue("port"));
        assertEquals("safe", savedSettings.getAttributeValue("mode"));
        assertEquals(null, savedSettings.getAttributeValue("unknown"));
        assertEquals(2, policy.getChildren("Host", policy.getNamespace()).size());
        panel.dispose();
    }

    @Test
    public void schemaStringsLabelTheirOwnSchemaOnly() throws Exception {
        write("cml/Test/demo/demo1_0_0.xsd", SCHEMA);
        write("cml/Test/other/other1_0_0.xsd", SCHEMA.replaceAll("demo", "other"));
        write("cml/Test/other/other1_0_0.properties", ".policy=Other Root\n");
        CpePanel other = open(POLICY.replaceAll("demo", "other"));
        CpePanel demo = open(POLICY);
        assertEquals("Other Root", other.getRootPolicyElement().getLabel());
        assertEquals("policy", demo.getRootPolicyElement().getLabel());
        other.dispose();
        demo.dispose();
    }

    @Test
    public void attributesInheritedThroughRestrictionAreKept() throws Exception {
        write("cml/Test/demo/demo1_0_0.xsd",
                "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='" + NAMESPACE + "' targetNamespace='"
                + NAMESPACE + "' elementFormDefault='qualified'>"
                + "<xs:complexType name='BaseSettings'><xs:attribute name='port' type='xs:int'/>"
                + "<xs:attribute name='mode' type='xs:string'/></xs:complexType>"
                + "<xs:element name='policy'><xs:complexType><xs:sequence><xs:element name='Settings'><xs:complexType>"
                + "<xs:complexContent><xs:restriction base='BaseSettings'>"
                + "<xs:attribute name='mode' type='xs:string' use='required'/></xs:restriction></xs:complexContent>"
                + "</xs:complexType></xs:element></xs:sequence><xs:attribute name='schema-version' type='xs:string'/>"
                + "</xs:complexType></xs:element></xs:schema>");
        final String[] saved = new String[1];
        PolicyDataStore store = new StreamPolicyDataStore(new ByteArrayInputStream(("<policy xmlns='" + NAMESPACE
                + "' schema-version='1.0.0'><Settings port='80' mode='fast'/></policy>").getBytes("UTF-8")), "demo",
                new PolicySaveListener() {
                    public boolean savePolicy(Policy policy) {
                        saved[0] = policy.getXml();
                        return true;
                    }
                });
        StartupParameters parameters = new CommandLineStartupParameters(new String[]{
                "--cmlRepository", folder.getRoot().getPath()});
        CpePanel panel = new CpePanel(new ResourceLoader(store, new FileSchemaDataStore(parameters),
                new NullSupportDocumentDataStore(), parameters));
        CompositePolicyElement root = (CompositePolicyElement) panel.getRootPolicyElement();
        ((CompositePolicyElement) root.getChildElements().get(0)).getAttribute("mode").setValue("safe");
        assertTrue(panel.savePolicy());
        Element policy = XmlUtil.parse(new ByteArrayInputStream(saved[0].getBytes("UTF-8"))).getRootElement();
        assertEquals("80", policy.getChild("Settings", policy.getNamespace()).getAttributeValue("port"));
        panel.dispose();
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private CpePanel open(String policy) throws Exception {
        StartupParameters parameters = new CommandLineStartupParameters(new String[]{
                "--cmlRepository", folder.getRoot().getPath()});
        PolicyDataStore store = new StreamPolicyDataStore(new ByteArrayInputStream(policy.getBytes("UTF-8")), "p");
        return new CpePanel(new ResourceLoader(store, new FileSchemaDataStore(parameters),
                new NullSupportDocumentDataStore(), parameters));
    }
}
