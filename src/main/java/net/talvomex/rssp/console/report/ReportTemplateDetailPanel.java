/*
 * Shows the details of one selected report template in a titled panel. Its center is a card layout
 * that switches between a placeholder image and a detail form. refresh fills the form from a
 * template and starts a background lookup of the latest report; that report's date becomes a link
 * that opens the report in a new viewer tab. The template field holds the current selection, and
 * the description, sample-image, dialog and asynchronous code all read it, so refresh must run
 * before any of them. Clicking the thumbnail opens a dialog with the full sample image under a
 * faint watermark.
 */
package net.talvomex.rssp.console.report;

import info.clearthought.layout.TableLayout;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ReportBroker;

public class ReportTemplateDetailPanel extends JPanel {
    /**
     * Bounding box passed to getThumbnailImage: sample images are scaled to fit inside 196x196
     * with their aspect ratio kept.
     */
    private final Dimension thumbDimension = new Dimension(196, 196);
    private JLabel name = new JLabel();
    private JEditorPane description;
    private JLabel createdBy = new JLabel();
    private JLabel lastModifiedAt = new JLabel();
    private HyperlinkLabel lastRunAt = new HyperlinkLabel();
    private JLabel averageRunTime = new JLabel();
    private JLabel imageLabel;
    private JPanel cardPanel;
    private CardLayout cardLayout = new CardLayout();

    private static final String NODATA = "noData";
    private static final String TEMPLATE_DETAIL = "templateDetail";

    private ReportContentController controller;
    private ReportTemplatePanel templatePanel;
    /**
     * The current selection, set only by refresh; the asynchronous callback compares against it to
     * drop results for a template that is no longer shown.
     */
    private ReportTemplate template;

    public ReportTemplateDetailPanel(ReportContentController controller, ReportTemplatePanel panel) {
        this.controller = controller;
        this.templatePanel = panel;
        initPanel();
    }

    /**
     * Builds the component tree; the constructor calls it after assigning controller and
     * templatePanel, which the two actions below need.
     */
    public void initPanel() {
        JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.nameLabel.text"));
        JLabel descLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.descLabel.text"));
        description = new JEditorPane();
        description.setContentType("text/html");
		description.setEditable(false);
		description.setMinimumSize(new Dimension(0, 50));
 		description.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        JScrollPane descriptionScrollPane = new JScrollPane(description,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        JLabel createdByLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.createdBy.text"));
        JLabel lastModifiedAtLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.lastModified.text"));
        JLabel lastRunAtLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.lastRun.text"));
        JLabel averageRunTimeLabel = new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.averageRunTime.text"));
		lastRunAt.setToolTipText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.lastRun.tooltip"));

        imageLabel = createImageLabel();
        JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,10,10));
        imagePanel.add(imageLabel);

        // Add buttons: Run Report and Schedule report
        ReportAction reportAction = new ReportAction(templatePanel, controller.getContext());
        reportAction.putValue(Action.NAME, I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.newReport"));
        JButton runReportButton = new JButton(reportAction);

        ScheduleReportAction scheduleReportAction = new ScheduleReportAction(templatePanel, controller.getContext());
        scheduleReportAction.putValue(Action.NAME, I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.scheduleReport"));
        JButton scheduleReportButton = new JButton(scheduleReportAction);

        // One column that fills the width; rows are a 10 px top gap, the run button, a 7 px gap
        // and the schedule button.
        double[][] sizes =  {{TableLayout.FILL},
        			  		 {10 /*top*/, TableLayout.PREFERRED, 7,TableLayout.PREFERRED /*buttons*/}};

        JPanel actionPanel = new JPanel(new TableLayout(sizes));
        actionPanel.add(runReportButton,    "0,1");
        actionPanel.add(scheduleReportButton,	   "0,3");

        // Columns: left margin, label column, gap, a value column that takes the spare width, a
        // button column and a right margin. Rows alternate fields with 7 px gaps, and the
        // description row is fixed at 85 px.
        sizes = new double[][]	{{	10 /*left*/, TableLayout.PREFERRED,       10 /*share1*/  ,TableLayout.FILL /*share2*/, TableLayout.PREFERRED        /*buttons*/,     25 /*right*/},
                				 {	10 /*top*/,  TableLayout.PREFERRED /*f1*/, 7  /*s12*/    ,85            /*row2*/  , 7  /*s23*/,       TableLayout.PREFERRED /*f3*/, 7, TableLayout.PREFERRED /*f4*/, 7, TableLayout.PREFERRED /*f5*/, 7, TableLayout.PREFERRED /*f6*/, 10 /*bottom */}};
        JPanel panel = new JPanel(new TableLayout(sizes));
        panel.add(nameLabel,            "1,1");
        // Name and description span columns 3 to 4; the four fields below use only column 3,
        // because column 4 holds the action buttons across rows 5 to 11.
        panel.add(name,                 "3,1,4,1");
        // Column 1, row 3, aligned left and top, so the label lines up with the top of the 85 px
        // description box rather than its middle.
        panel.add(descLabel,      		"1 3,l,t");
        panel.add(descriptionScrollPane,"3,3,4,3");
        panel.add(createdByLabel,       "1,5");
        panel.add(createdBy,            "3,5");
        panel.add(lastModifiedAtLabel,  "1,7");
        panel.add(lastModifiedAt,       "3,7");
        panel.add(lastRunAtLabel,       "1,9");
        panel.add(lastRunAt,            "3,9");
        panel.add(averageRunTimeLabel,  "1,11");
        panel.add(averageRunTime,       "3,11");
        panel.add(actionPanel,          "4,5,4,11");

        JPanel detailPanel = new JPanel(new BorderLayout());
        detailPanel.add(panel, BorderLayout.CENTER);
        detailPanel.add(imagePanel, BorderLayout.EAST);

        // CardLayout first shows the first card added, so the placeholder stays visible until
        // refresh gets a non-null template.
        JPanel blankPanel = new JPanel();
        blankPanel.add(new JLabel(ImageManager.getInstance().getImage("WM_reporting.png")));
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(blankPanel, NODATA);
        cardPanel.add(detailPanel, TEMPLATE_DETAIL);

        setLayout(new BorderLayout());

        TitleBarPanel titlePanel = new TitleBarPanel(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.title"),
        	Color.GRAY, Color.GRAY);

        titlePanel.setTitleBarIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REPORT_TEMPLATES));
        add(titlePanel, BorderLayout.NORTH);
        add(cardPanel, BorderLayout.CENTER);
    }

    /**
     * With null, only the card is switched: the detail fields keep their old values but are hidden
     * until the next non-null refresh.
     */
    public void refresh(ReportTemplate template) {
    	this.template = template;
        if (template != null) {
            name.setText(controller.getI18n(template, template.getTemplateName()));
            description.setText(getDescription());
            // Moves the caret to the start so the scroll pane shows the top of the new
            // description.
            description.setCaretPosition(0);
            createdBy.setText(template.getModifiedBy().getName());
            // With no modification date, the label is cleared so it doesn't keep the text the
            // previously shown template put there.
            if (template.getModificationDate() != null) {
                lastModifiedAt.setText(getFormattedDateString(template.getModificationDate()));
            } else {
                lastModifiedAt.setText("");
            }
            // Missing run or render times count as 0 in the sum; for example, run 1200 and render
            // 300 give 1500 for getFormattedTime, and a total of 0 leaves the label empty.
            Long totalTime = template.getAverageRunTime() == null ? 0L : template.getAverageRunTime().longValue();
            totalTime += (template.getAverageRenderTime() == null ? 0L : template.getAverageRenderTime().longValue());
            averageRunTime.setText( totalTime > 0 ? ReportViewerContentController.getFormattedTime(totalTime) : "");
            updateLastRun(template);
            setThumbnailImage(template);

            cardLayout.show(cardPanel, TEMPLATE_DETAIL);

        } else {
            cardLayout.show(cardPanel, NODATA);
        }
        repaint();
    }

    /**
     * Builds the HTML shown in the description pane, inside a font tag. System templates get their
     * localized text from the controller. Other templates use their raw text with newlines turned
     * into br tags, because the HTML pane would otherwise run the lines together.
     */
    private String getDescription() {
        StringBuilder builder = new StringBuilder("<font face=\"" + I18nCommon.ARIAL.getString() +  "\" size=\"3\">");
        if (template.isSystem()) {
            builder.append(controller.getI18n(template, template.getTemplateDesc()));
        } else {
            builder.append(template.getTemplateDesc().replaceAll("\n", "<br>"));
        }
        builder.append("</font>");
        return builder.toString();
    }

    /**
     * Blanks the label at once, then asks the ReportBroker for the template's latest report off
     * the UI thread. updateUI only fills the label if the captured template still equals the
     * current selection. For example, if A is selected, then B, and A's result arrives late, the
     * label is set empty instead of showing A's date. A null result also leaves it empty.
     */
    private void updateLastRun(final ReportTemplate template) {
        lastRunAt.setText("");
		controller.getContext().executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception {
				ReportBroker broker = (ReportBroker) controller.getContext().getRemoteObject(ReportBroker.class, false);
				return broker.getLatestReport(template);
			}

			public void onException(Throwable e) {
				controller.getContext().showError(e);
			}

			public void updateUI(Object result) {
				// Ignore results that arrive after another template was selected
				if (result != null && template.equals(ReportTemplateDetailPanel.this.template)) {
                    final Report report = (Report) result;
                    lastRunAt.setText(getFormattedDateString(report.getCreatedOn()));
					// The link opens a viewer tab keyed by the current site and the report name,
					// then loads the captured Report object into it.
					lastRunAt.setAction(new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
		                    ReportViewerNavigationObject navObj = new ReportViewerNavigationObject(controller.getContext().getCurrentSite(),report.getReportSettings().getReportName());
							ReportViewerContentController viewer = (ReportViewerContentController) controller.getContext().navigateInNewTab(navObj, false);
							ReportLoaderImpl loader = new ReportLoaderImpl(report);
							viewer.loadReport(loader);
						}
					});
				} else {
                    lastRunAt.setText("");
				}
			}
		});

    }

    /**
     * Reads the pattern from the console configuration on every call, so a changed format appears
     * at the next refresh.
     */
    private String getFormattedDateString(Date date) {
        String dateFormatPattern = controller.getContext().getConfig("/iss/console/base/time/@format");
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
        return dateFormat.format(date);
    }

    private JLabel createImageLabel() {
        final JLabel imageLabel = new JLabel();
        imageLabel.setBorder(new ShadowBorder());
        imageLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        imageLabel.setToolTipText(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.viewSampleReport"));
        imageLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                showSampleImage();
            }
        });
        return imageLabel;
    }

    /**
     * Draws sample.png centered onto the given image at 20% opacity and returns that same image,
     * now changed. For example, an 800x600 report and a 200x100 mark give offsets (300, 250); a
     * mark larger than the report gets negative offsets and is clipped.
     */
    private Image getWatermarkSampleImage(BufferedImage reportImage) throws IOException {
        ImageIcon icon = ImageManager.getInstance().getImage("sample.png");

        Image watermarkImage = icon.getImage();

        Graphics2D g = reportImage.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
        int x = (reportImage.getWidth() - watermarkImage.getWidth(null)) / 2;
        int y = (reportImage.getHeight() - watermarkImage.getHeight(null)) / 2;
        g.drawImage(watermarkImage, x, y, null);
        g.dispose();

        return reportImage;
    }

    /**
     * Uses the smaller of the two ratios so both sides fit; small images are scaled up as well.
     * For example, 392x196 into 196x196 gives scaleX 0.5 and scaleY 1.0, so scale is 0.5 and the
     * result is 196x98. An exact fit is returned unchanged.
     */
    private BufferedImage getThumbnailImage(int maxWidth, int maxHeight, BufferedImage image) {
        int height = image.getHeight();
        int width = image.getWidth();

        double scaleX = (double) maxWidth / width;
        double scaleY = (double) maxHeight / height;
        double scale = Math.min(scaleX, scaleY);
        if (scale == 1.0d) {
            return image;
        }
        AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scale, scale), null);
        BufferedImage newImage = op.filter(image, null);
        int expectedWidth = (int) Math.round(width * scale);
        int expectedHeight = (int) Math.round(height * scale);
        // Crops the filter output to the rounded scaled size, so the thumbnail is exactly
        // width*scale by height*scale.
        return newImage.getSubimage(0, 0, expectedWidth, expectedHeight);
    }

    private void setThumbnailImage(ReportTemplate reportTemplate) {
        if (reportTemplate != null) {
         	try {
				BufferedImage image = getSampleImage();
				image = getThumbnailImage(thumbDimension.width, thumbDimension.height, image);
				imageLabel.setIcon(new ImageIcon(image));
			} catch (IOException e) {
				controller.getContext().showError(e);
			}
        }

    }

    /**
     * Reads the current template's sample bytes, looked up with the report templates directory. If
     * there are none, it falls back to the bundled missingSample.png resource.
     */
    private BufferedImage getSampleImage() throws IOException {
        File templateDirectory = controller.getContext().getSiteProtectorRepository().getReportTemplatesDirectory();
        byte[] imageBytes = template.getSampleImage(templateDirectory);
        if (imageBytes == null) {
	        URL url = getClass().getResource("/net/talvomex/rssp/console/images/missingSample.png");
	        return ImageIO.read(url);
        } else {
            return ImageIO.read(new ByteArrayInputStream(imageBytes));
        }
    }

    /**
     * Each click loads the sample again, stamps the watermark on it and opens a new dialog owned
     * by this panel's window, titled with the localized template name. pack resizes the dialog to
     * its content's preferred size after the fixed 800x600.
     */
    private void showSampleImage() {
        try {
            JPanel panel = new JPanel(new BorderLayout());
            JLabel label = new JLabel(new ImageIcon(getWatermarkSampleImage(getSampleImage())));
            JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this));

            panel.add(label);
            dialog.setContentPane(new BorderlessScrollPane(panel));
            String templateName = controller.getI18n(template, template.getTemplateName());
            dialog.setTitle(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.ReportTemplateDetailPanel.sampleReport.title", new Object[]{templateName}));
            dialog.setSize(800, 600);
            dialog.pack();
            dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
            dialog.setVisible(true);
        } catch (IOException exc) {
            controller.getContext().showError(exc);
        }
    }

}
