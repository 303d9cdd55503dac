/*
 * Builds the main details tab of a single-ticket view, with a north form holding word-wrapped
 * synopsis and actions text areas and a center source table chosen by ticket type. The constructor
 * lays out the panel and attaches the base class's key listener to both text areas, so any typing
 * sets the dirty bit through the content controller. loadData fills the areas from a ticket and
 * disables them when the controller says the ticket cannot be saved. updateModel later copies the
 * edited text back into the ticket and flags it as changed, and cleanUpBeforeClosing detaches the
 * listener.
 */
package net.talvomex.rssp.console.ticketing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;

public class SingleTicketViewMainPanel
	extends SingleTicketViewTabPanel
	{
	/**
	 * Both text areas are 6 rows by 30 columns; the source panel stays null when the ticket type
	 * has no matching display panel.
	 */
	protected JTextArea synopsisTextArea=new JTextArea(6,30);protected JTextArea actionsTextArea=new JTextArea(6,30);protected SingleTicketSourcePanel singleTicketSourcePanel;
	/**
	 * One listener instance is shared by both text areas, so cleanUpBeforeClosing can remove the
	 * same object from each.
	 */
	protected TextAreaKeylistener keyListener= new TextAreaKeylistener();
	/**
	 * The button is created only for existing vulnerability tickets and is null otherwise, which
	 * updateValidateButtonBasedOnStatus checks before touching it.
	 */
	protected JButton validateVulnTicketOnDemandButton;public SingleTicketViewMainPanel(TabContext tabContext,TicketDetail ticketDetail,TicketingSingleTicketContentController contentController)
		{
		super(tabContext,ticketDetail,contentController);setLayout(new BorderLayout());JPanel northPanel=new JPanel();add(northPanel,BorderLayout.NORTH);
		// An existing vulnerability ticket gets the validate-on-demand row above its source table,
		// while new tickets and other kinds get the bare source panel; with no source panel the
		// center stays empty.
		singleTicketSourcePanel=createSourceTablePanel();if(singleTicketSourcePanel!=null){
			if(!ticketDetail.isNewTicket() && ticketDetail.isVulTicket()){add(createSourceTableWithValidateButtonPanel(singleTicketSourcePanel),BorderLayout.CENTER);}
			else{add(singleTicketSourcePanel,BorderLayout.CENTER);}
		}
		// Seven columns hold padding, the synopsis column, a gap, an indent, the actions column, a
		// gap and padding; each scroll pane spans two columns (2–3 and 5–6). Labels sit in row 2
		// and the text areas in row 4, which takes any extra height.
		FormLayout form=new FormLayout("10px, left:pref:grow,10dlu, 20px, left:pref:grow, 10dlu, 10px","4dlu, pref, 4dlu, pref:grow, 10dlu");northPanel.setLayout(form);CellConstraints cc=new CellConstraints();form.setRowGroups(new int[][] {{2},{4}});northPanel.add(TicketingSingleTicketContentController.createBoldJLabel(I18n.getInstance().getI18n	("TicketingSingleTicketView.detailsTab.synopsis.label")),cc.xy(2,2));northPanel.add(TicketingSingleTicketContentController.createBoldJLabel(I18n.getInstance().getI18n	("TicketingSingleTicketView.detailsTab.actions.label")),cc.xy(5,2));northPanel.add(new JScrollPane(synopsisTextArea),cc.xyw(2,4,2));northPanel.add(new JScrollPane(actionsTextArea),cc.xyw(5,4,2));setProperties();
                }
	/**
	 * The button's action is replaced by an AbstractAction named with the button's own text, so
	 * the label survives; clicking it reloads the ticket from the database through the controller.
	 */
	protected JPanel createSourceTableWithValidateButtonPanel(SingleTicketSourcePanel sourceTablePanel){JPanel sourceWithButtonPanel=new JPanel(new BorderLayout());JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));JLabel buttonLabel=new JLabel(new String(" ") + I18n.getInstance().getI18n("Ticketing.vuln.ticket.onDemand.description"));buttonPanel.add(buttonLabel);validateVulnTicketOnDemandButton= new JButton(I18n.getInstance().getI18n("Ticketing.vuln.ticket.onDemand.button.label"));validateVulnTicketOnDemandButton.setAction(new AbstractAction(validateVulnTicketOnDemandButton.getText()){public void actionPerformed(ActionEvent e){onDemandValidateTicketStatus();} });buttonPanel.add(validateVulnTicketOnDemandButton);sourceWithButtonPanel.add(buttonPanel,BorderLayout.NORTH);sourceWithButtonPanel.add(sourceTablePanel,BorderLayout.CENTER);return sourceWithButtonPanel;}
	/**reload data from DB so that ticket status could be updated
	 */protected void onDemandValidateTicketStatus(){contentController.reloadDataFromDb();}public SingleTicketSourcePanel getSingleTicketSourcePanel(){return singleTicketSourcePanel;}protected SingleTicketSourcePanel createSourceTablePanel()
		{SingleTicketSourcePanel singleTicketSourceTablePanel=null;if(ticketDetail==null){return null;}
		// Ticket type 1 shows component data, 2 hosts and 3 sensor data; any other type leaves the
		// result null, so the constructor adds no center panel.
		switch(ticketDetail.getTicketType()){case 1:singleTicketSourceTablePanel=new ComponentDataDisplayPanel(tabContext,ticketDetail);break;
		case 2:singleTicketSourceTablePanel=new HostsDataDisplayPanel(tabContext,ticketDetail);break;
		case 3:singleTicketSourceTablePanel=new SensorDataDisplayPanel(tabContext,ticketDetail);break;}
		return singleTicketSourceTablePanel;}private void setProperties()
		{Font textAreaFont=new Font(I18nCommon.ARIAL.getString(),Font.PLAIN,11);synopsisTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));synopsisTextArea.setFont(textAreaFont);synopsisTextArea.addKeyListener(keyListener);actionsTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));actionsTextArea.setFont(textAreaFont);actionsTextArea.addKeyListener(keyListener);synopsisTextArea.setLineWrap(true);synopsisTextArea.setWrapStyleWord(true);actionsTextArea.setLineWrap(true);actionsTextArea.setWrapStyleWord(true);}public void loadData(TicketDetail ticket)
		{
		// The areas are disabled for a null ticket, or when a non-null controller reports the
		// ticket as not savable; nothing here re-enables them.
		if(null==ticket || (contentController!=null && !contentController.isSavable()))
			{
			synopsisTextArea.setEnabled(false);
			actionsTextArea.setEnabled(false);
			}
		// While the controller is in multi-ticket editing, the text areas keep their contents and
		// the button state is left unchanged.
		if(null != ticket && !contentController.isInMultiTicketEditing())
			{
			synopsisTextArea.setText(ticket.getSynopsis());
			actionsTextArea.setText(ticket.getActions());
			//the "on demand" button is enabled only for status "6"
			if(null != ticket){updateValidateButtonBasedOnStatus(ticket.getStatusId());}
			}
		}public void updateValidateButtonBasedOnStatus(String statusId){if(null != validateVulnTicketOnDemandButton && null != statusId){if(statusId.equals("6")){validateVulnTicketOnDemandButton.setEnabled(true);}else{validateVulnTicketOnDemandButton.setEnabled(false);}}}
	/**
	 * Does nothing unless the ticket is new or this panel's dirty bit is set. A new ticket is
	 * always flagged as changed; an existing one only when either text differs from its stored
	 * value.
	 */
	public void updateModel()
		{
		String synopsisText;
		String actionsText;
		boolean newTicket=ticketDetail.isNewTicket();

		if(newTicket || isDirtyBit())
			{
			if(newTicket)
				{
				setTicketDataChanged(true);
				}
			synopsisText=synopsisTextArea.getText();
			actionsText=actionsTextArea.getText();


			// An existing ticket is marked changed only when the text differs from the stored
			// value. A null stored synopsis or actions counts as changed.
			if(!newTicket)
				{
				//Check if the synopsis has been changed
				if(!synopsisText.equals(ticketDetail.getSynopsis()))
					{
					isTicketDataChanged();
					setTicketDataChanged(true);
					}
				//Check if actions has been changed
				if(!actionsText.equals(ticketDetail.getActions()))
					{
					isTicketDataChanged();
					setTicketDataChanged(true);
					}
				}

			// The text is written back even when unchanged, so the ticket always ends up holding
			// exactly what the areas show.
			ticketDetail.setSynopsis(synopsisText);
			ticketDetail.setActions(actionsText);
			}
		}
	/**
	 * After this, typing in either area no longer sets the dirty bit.
	 */
	public void cleanUpBeforeClosing()
		{
		actionsTextArea.removeKeyListener(keyListener);
		synopsisTextArea.removeKeyListener(keyListener);
		}
	/**
	 * A standalone demo showing a vulnerability ticket of type 3 with one sensor data entry in a
	 * 640x480 frame, with no tab context or controller.
	 */
	public static void main(String args[])
		{
		JFrame frame=new JFrame();
		TicketDetail ticketDetail=new TicketDetail();
		ticketDetail.setIsVulTicket(true);
		Vector<TicketAppendedData> appendedDataVector=new Vector<TicketAppendedData>();
		TicketSensorData appendedData=new TicketSensorData();
		appendedDataVector.add(appendedData);
		ticketDetail.setAppendedData(appendedDataVector);

		ticketDetail.setTicketType(3);


		frame.getContentPane().add(new SingleTicketViewMainPanel(null,ticketDetail,null));
		frame.setSize(new Dimension(640,480));
		frame.setVisible(true);
		}
	}
