/*
 * Shows the overwrite-confirmation and cannot-write dialogs for a repository item, and leaves only
 * the message content to subclasses. The constructor stores the parent component and builds the
 * four localized button labels, indexed by the option constants from OverwriteDialog, before
 * either dialog can be shown. Each show method asks a subclass hook for a message object and
 * passes it with a localized title to JOptionPaneMultiLine.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.RepositoryItemInterface;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * 提供一个模板类实现showOverwriteDialog方法和showCanNotWriteDialog方法，将产生Dialog的不同之处推迟到子类实现。
 * 
 *
 */
public abstract class OverwriteDialogImpl 
    implements OverwriteDialog
{
    private Component parent;
    /**
     * Button labels indexed by the option constants, so the index returned from the dialog maps
     * straight back to those constants.
     */
    private Object[] overwriteDialogOptions;

    public OverwriteDialogImpl( Component aParent )
    {
        parent = aParent;
        initializeOverwriteDialogOptions();
    }
    
    /**
     * 显示写重复数据的对话框，此方法采用了模板实现。
     */
    public int showOverwriteDialog( RepositoryItemInterface outputItem)
            throws Exception
    {

        // The NO_OPTION label is the default choice, and the selection index is returned unchanged
        // for the caller to compare with YES_OPTION, YES_TO_ALL_OPTION, NO_OPTION and
        // NO_TO_ALL_OPTION.
        int selection =
            JOptionPaneMultiLine.showOptionDialog(
                    parent,
                templateGetMessage(outputItem),
                    I18n.getInstance().getI18n("OverwriteDialog.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                overwriteDialogOptions,
                overwriteDialogOptions[NO_OPTION]);

        return selection;
    }

    /**
     * 显示无法写数据的对话框，此方法采用了模板实现。
     */
    public void showCanNotWriteDialog( RepositoryItemInterface outputItem) throws Exception
    {
        JOptionPaneMultiLine.showMessageDialog(
            parent,
            templateGetCanNotWriteMessage( outputItem ),
            I18n.getInstance().getI18n(  "OverwriteDialog.CanNotWrite.title"  ),
            JOptionPane.ERROR_MESSAGE );
    }

    /**
     * 获取要显示的提示信息。一般情况下返回一个包含提示信息的String对象，但可以修改或者加入更多信息。
     * 
     * @throws Exception
     */
    protected abstract Object templateGetMessage(final  RepositoryItemInterface aItem) throws Exception;

    /**
     * 获取显示出错的信息，一般为返回一个String，也可显示修改。
     * 
     * @param aItem
     * @throws Exception
     */
    protected abstract Object templateGetCanNotWriteMessage(final RepositoryItemInterface aItem) throws Exception;

    /**
     * 设置覆盖对话框的选项，显示按钮本地化。
     */
    private void initializeOverwriteDialogOptions()
    {
    	// Sized four to hold the constants 0 to 3; each position must match its constant's value,
    	// or the returned index would point to the wrong answer.
    	overwriteDialogOptions = new Object[4];
        overwriteDialogOptions[ YES_OPTION ] = I18nCommon.YES.getString();
        overwriteDialogOptions[ YES_TO_ALL_OPTION ] = I18nCommon.YES_TO_ALL.getString();
        overwriteDialogOptions[ NO_OPTION ] = I18nCommon.NO.getString();
        overwriteDialogOptions[ NO_TO_ALL_OPTION ] = I18nCommon.NO_TO_ALL.getString();
    }
}
