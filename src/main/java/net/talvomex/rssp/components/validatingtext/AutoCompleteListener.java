/*
 * Callback through which the completion window reports the word the user picked.
 */
package net.talvomex.rssp.components.validatingtext;

public interface AutoCompleteListener
{
    void wordSelected(String word);
}
