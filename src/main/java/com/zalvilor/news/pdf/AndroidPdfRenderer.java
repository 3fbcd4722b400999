/*
 * Renders PDF pages to bitmaps with the platform PdfRenderer, which needs API 21. The constructor
 * opens a read-only descriptor and builds the renderer on it. renderPage keeps at most one page
 * open and closes the previous one first. close releases the page, the renderer and the
 * descriptor, in that order.
 */
package com.zalvilor.news.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.zalvilor.news.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AndroidPdfRenderer extends AbstractPdfRenderer {
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private PdfRenderer.Page currentPage;
    public AndroidPdfRenderer(File file) throws IOException {
        super(file);
        try {
            descriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (FileNotFoundException e) {
            // Only ParcelFileDescriptor.open throws this, before any descriptor exists, so there
            // is nothing to close. This catch must stay above the IOException one because it is a
            // subclass of it.
            Logger.error("can not find pdf ->" + file.getAbsolutePath());
            throw e;
        } catch (IOException e) {
            Logger.error("can not open pdf ->" + file.getAbsolutePath());
            // Here the descriptor is open and only the PdfRenderer failed, so the descriptor is
            // closed before rethrowing.
            descriptor.close();
            throw e;
        }
    }

    @Override
    public int getPageCount() {
        return renderer.getPageCount();
    }

    @Override
    public Bitmap renderPage(int page) {
        // Out-of-range pages wrap and negative ones clamp: with 5 pages, 7 becomes 2 and -3
        // becomes 0.
        if (page >= getPageCount()){
            page %= getPageCount();
        }else if (page < 0){
            page = 0;
        }
        // The platform renderer allows one open page at a time, so opening another one without
        // this close would throw.
        if (currentPage != null){
            currentPage.close();
        }
        currentPage = renderer.openPage(page);
        // The bitmap matches the page size, so with a null clip and a null transform the whole
        // page renders without scaling.
        final Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(),Bitmap.Config.ARGB_8888);
        Logger.debug(String.format("page %d,height %d,width %d",page,currentPage.getHeight(),currentPage.getWidth()));
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        return bitmap;
    }

    @Override
    public void close() {
        try {
            if (currentPage != null)
                currentPage.close();
            renderer.close();
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
