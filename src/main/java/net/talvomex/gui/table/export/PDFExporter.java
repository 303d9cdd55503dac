package net.talvomex.gui.table.export;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.i18n.I18n;

import org.apache.log4j.Logger;

/**
 * Class used to export table data to PDF files.
 */
public class PDFExporter extends AbstractExporter {

	private static final Logger log = Logger.getLogger(PDFExporter.class);

	public PDFExporter(JTable table) {
		super(table);
	}

	@Override
    protected void export(File file, int[] rows, int[] columns) throws Exception {
		try {
			Document document = new Document();
			// Landscape US Letter, so wide tables have more room across the page before the fixed
			// column widths force text to wrap.
			Rectangle pageSize = PageSize.LETTER;
			pageSize = pageSize.rotate();
			document.setPageSize(pageSize);
			// Margins are in points (72 per inch), so 18 is a quarter inch on each side.
			document.setMargins(18, 18, 18, 18);
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			setDocumentMetaData(document);
			// The page event must be registered before open(), because its onOpenDocument callback
			// is what sets up the content byte and font used for page numbers.
			addEventHelper(writer);
			document.open();
			// Each entry ends up as the widest content seen in that column, in points. It is
			// measured from the header and every exported cell. With the cell padding added, it is
			// later used both as the absolute table width and as the relative column proportions.
			float[] colWidths = new float[columns.length];
			PdfPTable pdfTable= new PdfPTable(columns.length);
			for (int col = 0; col < columns.length; col++) {
				String columnHeader = getColumnHeader(columns[col]);
				Chunk chunk = new Chunk(columnHeader);
				PdfPCell cell = getCell(chunk);
				pdfTable.addCell(cell);
				storeColumnWidth(colWidths, col, chunk.getWidthPoint());
			}
			List renderers = getTableCellRenderers();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				for (int j = 0; j < columns.length; j++) {
					// j is the output column index, used for widths; col is the model column
					// index, used to read the value and look up the renderer.
					int col = columns[j];					
					Object value = table.getValueAt(row, col);					
					// The renderer list is indexed by table column, not by position in the export,
					// so it must hold an entry for every column that can be exported.
					TableCellRenderer renderer = (TableCellRenderer)renderers.get(col);
					if (renderer instanceof ExportRenderer) {
						Chunk chunk = ((ExportRenderer)renderer).getChunk(table, value, row, col);
						PdfPCell cell = getCell(chunk);
						pdfTable.addCell(cell);
						storeColumnWidth(colWidths, j, chunk.getWidthPoint());
					} else {
						// This cast assumes every renderer that is not an ExportRenderer returns a
						// JLabel; any other component will throw, which ends the export and is
						// passed on to the caller.
						JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, false, false, row, col);
						if (label.getIcon() != null && label.getIcon() instanceof ImageIcon) {
							// Two columns: the icon on the left and the label text on the right,
							// with borders turned off so they look like a single cell.
							PdfPTable imageTable = new PdfPTable(2);
							Image image = Image.getInstance(((ImageIcon)label.getIcon()).getImage(), null);
							imageTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);						
							imageTable.addCell(image);
							imageTable.addCell(label.getText());
							pdfTable.addCell(imageTable);
							float padding = imageTable.getDefaultCell().getPaddingLeft() + imageTable.getDefaultCell().getPaddingRight();
							String text = (label.getText()==null ? "" : label.getText());
							imageTable.setTotalWidth(new float[] {image.getWidth() + padding, new Chunk(text).getWidthPoint() + padding});
							storeColumnWidth(colWidths, j, imageTable.getTotalWidth());
						} else {
							Chunk chunk = new Chunk((label.getText()==null ? "" : label.getText()));
							PdfPCell cell = getCell(chunk);
							pdfTable.addCell(cell);			
							storeColumnWidth(colWidths, j, chunk.getWidthPoint());
						}
					}
				}
			}
			for (int col = 0; col < colWidths.length; col++) {
				colWidths[col] += pdfTable.getDefaultCell().getPaddingLeft() + pdfTable.getDefaultCell().getPaddingRight();
			}
			// Setting the total width and locking it makes the table use exactly the summed
			// measured widths instead of the page-width percentage. With colWidths {40, 60}, the
			// table is 100pt wide and split 40:60.
			pdfTable.setTotalWidth(colWidths);
			pdfTable.setWidths(colWidths);
			pdfTable.setLockedWidth(true);			
			document.add(pdfTable);
			document.close();
		} catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Constructs a <code>PdfPCell</code> around the <code>Chunk</code>.
	 *
	 * @param chunk
	 * @return <code>PdfPCell</code>
	 */
	private PdfPCell getCell(Chunk chunk) {
		PdfPCell cell = new PdfPCell();
		cell.setPaddingTop(4);
		cell.setPaddingBottom(4);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		// This changes the chunk's own font object to 8pt. The width measured by the caller with
		// getWidthPoint happens after this call, so it reflects the 8pt size.
		Font font = chunk.getFont();
		font.setSize(8);
		chunk.setFont(font);
		cell.addElement(chunk);
		// 5 is Element.ALIGN_MIDDLE in this library, so the content is centred vertically.
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}

	/**
	 * Stores the width of the current object in the array of widths if it is
	 * larger than the current stored width.
	 *
	 * @param colWidths
	 * @param col
	 * @param width
	 */
	private void storeColumnWidth(float[] colWidths, int col, float width) {
		if (colWidths[col] < width) {
			colWidths[col] = width;
		}
	}

	/**
	 * Sets the author, title, subject and creator of the document.
	 */
	protected void setDocumentMetaData(Document document) {
		document.addAuthor("Example Vendor Example Console");
		document.addTitle("Some data export");
		document.addSubject("subject");
		document.addCreator("Example Console version 2.7");
	}
	
	private void addEventHelper(PdfWriter writer) {
		writer.setPageEvent(new PdfPageEventHelper() {
			PdfContentByte cb;

			BaseFont font;

			public void onOpenDocument(PdfWriter pdfWriter, Document document) {
				// The outer writer captured here is the same writer the event is registered on.
				cb = writer.getDirectContent();
				try {
					// If creating the font fails, it is only logged and font stays null, so
					// onEndPage will then fail on every page.
					font = BaseFont.createFont("Helvetica", "Cp1252", true);
				} catch (Exception e) {
					log.error("Failed to create font");
				}
			}
			
			// writes the page number at the bottom of each page
			public void onEndPage(PdfWriter writer, Document document) {
				cb.beginText();
				cb.setFontAndSize(font, 8);
				String text = Integer.toString(writer.getPageNumber());
				float textSize = font.getWidthPoint(text, 8);
				// The x position centres the number within the width between the margins, measured
				// from the left page edge. Letter landscape is 792pt wide; with 18pt margins the
				// span is 756, so a 4pt-wide "1" is drawn at x=376. The y position sits on the
				// bottom margin line.
				cb.setTextMatrix((document.right() - document.left() - textSize) / 2, document.bottom());
				cb.showText(text);
				cb.endText();
			}			
		});
	}

	@Override
	protected String getExtension() {
		return ".pdf";
	}

	@Override
	protected String getDisplayableFileType() {
		return I18n.getInstance().getString("export.pdf");
	}

	@Override
	public String getDescription() {
		return I18n.getInstance().getString("export.pdf.description");
	}
	
	/**
	 * Standalone check that writes a one-row table containing an anchored, underlined chunk.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File("c:/temp/test.pdf");
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		PdfPTable pdfTable= new PdfPTable(2);
		Chunk chunk = new Chunk("Caddyshack");
		chunk.setAnchor("http://en.wikipedia.org/wiki/Caddyshack");
	    Font font = chunk.getFont();
	    font.setColor(Color.BLUE);
	    font.setStyle(com.lowagie.text.Font.UNDERLINE);
	    chunk.setFont(font);
		PdfPCell cell = new PdfPCell();
		cell.setPadding(4);
		cell.setUseAscender(true);
		cell.setUseDescender(true);
		cell.addElement(chunk);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);		
		pdfTable.addCell(cell);
		pdfTable.addCell("Chevy Chase");
		document.add(pdfTable);
		document.close();		
	}

}
