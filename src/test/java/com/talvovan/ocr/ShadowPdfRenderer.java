/*
 * Robolectric shadows that back PdfRenderer and its Page with PDFBox. The renderer loads the whole
 * file into a PDDocument, and each page it opens gets a shadow that holds that document and the
 * page index. Page sizes and drawing both come from the page's crop box. Closing a page does
 * nothing, so the document stays open until the renderer itself is closed.
 */
package com.talvovan.ocr;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/** PdfRenderer draws with pdfium, which is native and absent here: PDFBox reads and draws the pages instead. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The real PdfRenderer is passed to each Page constructor, so pages are tied to the renderer
     * that opened them.
     */
    @RealObject
    private PdfRenderer real;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The whole descriptor is read into memory before loading, so PDFBox holds its own copy of
        // the bytes and the descriptor can be closed at once.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        input.close();
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page is built through its two-argument constructor. The shadow constructor below does
        // nothing, so the document and index are set on the extracted shadow afterwards.
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {real, index});
        ShadowPage shadow = Shadow.extract(page);
        shadow.document = document;
        shadow.index = index;
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** A page in points; render() stretches it over the whole bitmap, as PdfRenderer does with no clip and no matrix. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // The crop box is measured in points, and the cast truncates it, so a 612.7-point
            // width reports 612.
            return (int) document.getPage(index).getCropBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) document.getPage(index).getCropBox().getHeight();
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // The bitmap's current pixels are copied into an ARGB image first, so transparent
            // parts of the page leave them visible.
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w); // drawn over what the bitmap holds
            PDRectangle box = document.getPage(index).getCropBox();
            // The larger of the two scales is used so the rendered page covers both dimensions
            // before being stretched to w×h. For example, a 1000×2000 bitmap on a 612×792 page
            // gives max(1.63, 2.53) = 2.53. The clip, matrix and render mode arguments are not
            // used.
            float scale = Math.max(w / box.getWidth(), h / box.getHeight());
            image.createGraphics().drawImage(new PDFRenderer(document).renderImage(index, scale, ImageType.ARGB), 0, 0, w, h, null);
            // The composed pixels are read back and written into the caller's bitmap, which is the
            // only output.
            image.getRGB(0, 0, w, h, pixels, 0, w);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
