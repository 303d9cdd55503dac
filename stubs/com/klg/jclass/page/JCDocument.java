/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): a document of pages made from page templates, filled through its JCFlow and printed
 * by a JCPrinter (PDF through iText, or java.awt.print). Only the members the project calls.
 *
 * The flow lays its content out as it is given; the pages are kept until print() hands them to
 * the printer, which draws them with Java 2D.
 */
package com.klg.jclass.page;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JCDocument {

    private final JCPrinter printer;
    private final List<JCPageTemplate> templates = new ArrayList<JCPageTemplate>();
    private final List<JCPage> pages = new ArrayList<JCPage>();
    private final List tables = new ArrayList();
    private JCFlow flow;
    private int flushPolicy;
    private int outputPolicy;

    /**
     * @param printer where print() sends the pages
     * @param templates the page templates (JCPageTemplate, from JCPageTemplate.loadTemplates);
     *        the first is the template of the first page
     */
    public JCDocument(JCPrinter printer, List templates) {
        this.printer = printer;
        for (Object template : templates) {
            this.templates.add((JCPageTemplate) template);
        }
        if (this.templates.isEmpty()) {
            throw new IllegalArgumentException("A document needs a page template");
        }
    }

    /**
     * The flow of the document (made when first asked for, unless one was made for it).
     */
    public JCFlow getFlow() {
        if (flow == null) {
            new JCFlow(this);
        }
        return flow;
    }

    void setFlow(JCFlow flow) {
        this.flow = flow;
    }

    /**
     * The tables made for this document (a caller may clear the list once a table is printed).
     */
    public List getTables() {
        return tables;
    }

    /**
     * The template of the given name; text printed into its frames appears on every page made
     * from it afterwards. Null if there is no such template.
     */
    public JCPage stringToTemplate(String name) {
        for (JCPageTemplate template : templates) {
            if (template.name.equals(name)) {
                return template;
            }
        }
        return null;
    }

    /**
     * How often laid out pages are flushed. This stand-in keeps every page until print().
     */
    public void setFlushPolicy(int policy) {
        flushPolicy = policy;
    }

    /**
     * How pages are handed to the printer. This stand-in hands them all over in print().
     */
    public void setOutputPolicy(int policy) {
        outputPolicy = policy;
    }

    /**
     * The page after the last one, made from the template the last page names as its follower.
     */
    JCPage addPage() {
        JCPageTemplate template = templates.get(0);
        if (!pages.isEmpty()) {
            JCPageTemplate last = pages.get(pages.size() - 1).template;
            template = last;
            if (last.flowPage != null) {
                JCPage next = stringToTemplate(last.flowPage);
                if (next != null) {
                    template = (JCPageTemplate) next;
                }
            }
        }
        JCPage page = template.createPage();
        pages.add(page);
        return page;
    }

    /**
     * Prints the document to its printer: ends the text still pending in the flow, numbers the
     * pages and hands them over.
     */
    public void print() throws IOException, PrinterException {
        if (printer == null) {
            throw new IllegalStateException("The document has no printer");
        }
        if (flow != null) {
            flow.finish();
        }
        if (pages.isEmpty()) {
            addPage();
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).number = i + 1;
            pages.get(i).total = pages.size();
        }
        printer.print(pages);
    }

    /**
     * Drops the pages and tables of the document.
     */
    public void dispose() {
        pages.clear();
        tables.clear();
        flow = null;
    }
}
