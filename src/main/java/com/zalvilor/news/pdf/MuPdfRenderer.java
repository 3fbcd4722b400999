/*
 * Fallback PageRenderer over MuPDFCore. The constructor loads the native library, opens the
 * document and makes one Cookie. Any failure is wrapped in an IOException, so PdfLoader returns
 * null just as it does for an unreadable file.
 */
package com.zalvilor.news.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvilor.news.util.Logger;

import java.io.File;
import java.io.IOException;

class MuPdfRenderer extends AbstractPdfRenderer {
    private MuPDFCore core;
    private int pageIndex = 0;
    private MuPDFCore.Cookie cookie;
    public MuPdfRenderer(File file, Context context) throws IOException {
        super(file);
        try {
            // The library must be loaded before any MuPDFCore native method is called.
            System.loadLibrary("mupdf");
            core = new MuPDFCore(context, file.getAbsolutePath());
            this.cookie = core.new Cookie();
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
            throw new IOException(e);
        }

    }

    @Override
    public int getPageCount() {
        return this.core.getPageCount();
    }

    @Override
    public Bitmap renderPage(int page) {
        return null;
    }

    @Override
    public void close() {
        // The cookie is released before the core it belongs to is closed.
        this.cookie.release();
        this.core.close();
    }
}
