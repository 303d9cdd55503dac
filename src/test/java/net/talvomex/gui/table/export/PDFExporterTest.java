package net.talvomex.gui.table.export;

import java.io.File;

import javax.swing.JTable;

import org.junit.Test;

public class PDFExporterTest
{
  @Test(expected = Exception.class)
  public void aFileThatCannotBeWrittenFailsTheExport() throws Exception
  {
    File file = new File(System.getProperty("java.io.tmpdir"), "no-such-folder/out.pdf");
    new PDFExporter(new JTable(1, 1)).export(file, new int[] {0}, new int[] {0});
  }
}
