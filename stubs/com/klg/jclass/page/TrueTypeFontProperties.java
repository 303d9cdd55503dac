/*
 * Stand-in for the JClass PageLayout class of this name (the library is not served by any
 * registry): how a TrueType font of the FontLibrary is put in PDF files. Only the members the
 * project calls.
 */
package com.klg.jclass.page;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

public class TrueTypeFontProperties {

    private final DefaultFontMapper.BaseFontParameters parameters;

    TrueTypeFontProperties(DefaultFontMapper.BaseFontParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * The characters of the font to embed. iText embeds the glyphs a document uses, whatever
     * the range.
     */
    public void setCharacterRange(int range) {
    }

    /**
     * @param rules 0 to leave the font out of the file, any other value to embed it
     */
    public void setEmbeddingRules(int rules) {
        if (parameters != null) {
            parameters.embedded = rules != 0;
        }
    }

    /**
     * With the Unicode map the text is written in Unicode (any character of the font), without
     * it in the Windows Latin 1 encoding.
     */
    public void setIncludeUnicodeMap(boolean include) {
        if (parameters != null) {
            parameters.encoding = include ? BaseFont.IDENTITY_H : BaseFont.CP1252;
        }
    }
}
