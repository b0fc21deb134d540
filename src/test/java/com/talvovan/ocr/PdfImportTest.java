/*
 * Checks the PDF import screen end to end. Two PDFs are written to external storage in different
 * folders, one of them nested. The list must show both, filter them by typed text, and restore
 * both when the key is cleared. Tapping the 23-page file must hand its first 20 pages, rendered as
 * images, to Crop and then to ColorEditActivity.
 */
package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.superocr.tools.utils.AppRouter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testutil.Waits;

/** 导入PDF扫描: the PDFs on storage are listed and searched; a tap turns the first 20 pages into images for Crop and the scan. */
@RunWith(RobolectricTestRunner.class)
public class PdfImportTest extends Flow {
    @Test
    public void pdfsAreListedSearchedAndTheFirstTwentyPagesAreScanned() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        pdf(new File(storage, "Download"), "report.pdf", 2);
        // 23 pages is more than the 20 the import converts, so the cut-off can be checked.
        pdf(new File(storage, "Documents/books"), "manual.pdf", 23);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppRouter.INSTANCE.appStart(home, "daorupdf", "导入PDF扫描", 2);
        PdfListActivity list = Flow.next(home, PdfListActivity.class);
        RecyclerView rows = list.findViewById(R.id.pdf_recycler);
        // The scan finishes when the progress bar hides, and the list must then hold exactly the
        // two files.
        Waits.until(() -> list.findViewById(R.id.hori_progress).getVisibility() == View.GONE && rows.getChildCount() == 2);
        // names() sorts, so the order the screen lists them in does not matter.
        assertEquals(List.of("manual.pdf", "report.pdf"), names(rows));

        EditText key = list.findViewById(R.id.et_key);
        key.setText("manu");
        // Filtering matches part of a name: "manu" keeps only manual.pdf.
        Waits.until(() -> rows.getChildCount() == 1);
        assertEquals(List.of("manual.pdf"), names(rows));
        Flow.tap(list.findViewById(R.id.iv_search_del));
        // The clear button empties the key, and the full list comes back.
        Waits.until(() -> rows.getChildCount() == 2);
        key.setText("manual");
        Waits.until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();

        CropActivity crop = Flow.next(list, CropActivity.class);
        assertEquals("1/20", ((TextView) crop.findViewById(R.id.tv_count)).getText().toString());
        List<String> pages = crop.getImageUrls();
        assertEquals(20, pages.size());
        // Page files are numbered from 0, so the twentieth page ends in _19.
        assertTrue(pages.get(19), pages.get(19).endsWith("_19.png")); // the first 20 of 23
        Bitmap first = BitmapFactory.decodeFile(pages.get(0));
        assertEquals(400, first.getWidth()); // twice the page's 200 points
        // The 200 x 100 point page renders as 400 x 200 pixels, so (200, 100) is the centre,
        // inside the black block. The alpha bits are forced on so only the colour is compared.
        assertEquals(Color.BLACK, first.getPixel(200, 100) | 0xFF000000);
        // (5, 5) lies outside the block at (100..300, 50..150) pixels.
        assertEquals(Color.WHITE, first.getPixel(5, 5));

        TextView trials = crop.findViewById(R.id.tv_trial_count);
        Waits.until(() -> "3".contentEquals(trials.getText())); // the server's tries for a scan
        Flow.tap(crop.findViewById(R.id.btn_next));
        Flow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // 试用一次
        ColorEditActivity edit = Flow.next(crop, ColorEditActivity.class);
        // The editor receives the same 20 pages, starting at the first.
        assertEquals("1/20", ((TextView) edit.findViewById(R.id.tv_count)).getText().toString());
    }

    /** A PDF of pages 200 x 100 points, each with a black block in the middle. */
    private static void pdf(File dir, String name, int pages) throws Exception {
        // Creates the folder, including parents such as Documents/books, before saving into it.
        dir.mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(200, 100));
                doc.addPage(page);
                try (PDPageContentStream ink = new PDPageContentStream(doc, page)) {
                    // A 100 x 50 rectangle at (50, 25) is centred on the 200 x 100 page, and
                    // fill() uses PDFBox's default black.
                    ink.addRect(50, 25, 100, 50);
                    ink.fill();
                }
            }
            doc.save(new File(dir, name));
        }
    }

    /**
     * Reads the file-name label of each laid-out row and sorts the names.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }
}
