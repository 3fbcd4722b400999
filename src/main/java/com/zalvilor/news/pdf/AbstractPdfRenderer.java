/*
 * Base for the PageRenderer variants, holding the PDF file each one was opened on.
 */
package com.zalvilor.news.pdf;

import java.io.File;

abstract class AbstractPdfRenderer implements PageRenderer {
    protected File file;
    public AbstractPdfRenderer(File file) {
        this.file = file;
    }

}
