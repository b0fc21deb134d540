/*
 * Tests the edit and search screens by starting them from the File tab, then building each
 * activity from the intent the tab sent, so it receives the tab's extras. Documents are seeded
 * with FileFragmentTest's helpers and checked through stored().
 */
package com.talvovan.superocr.file;

import static com.talvovan.superocr.file.FileFragmentTest.doc;
import static com.talvovan.superocr.file.FileFragmentTest.page;
import static com.talvovan.superocr.file.FileFragmentTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovan.ocr.DisplayActivity;
import com.talvovan.ocr.db.FileEntity;
import com.talvovan.superocr.R;
import com.talvovan.superocr.file.activity.EditActivity;
import com.talvovan.superocr.file.activity.FileSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.TabHost;

/** The edit and search screens, opened from the File tab. */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {

    /**
     * Checks that the tab's tap started the expected activity, then builds and fully sets up that
     * activity from the same intent.
     */
    private static <A extends Activity> A openFromFileTab(int button, Class<A> screen) {
        FileFragment tab = TabHost.show(FileFragment.newInstance());
        TabHost.tap(tab.requireView().findViewById(button));
        Intent intent = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void editSelectsRenamesSharesAndDeletes() {
        // 合同 is newer and 发票 is older; both are type 0.
        FileEntity first = doc("合同", 0, 2);
        FileEntity second = doc("发票", 0, 1);
        EditActivity edit = openFromFileTab(R.id.image_edite, EditActivity.class);
        View root = edit.getWindow().getDecorView();
        RecyclerView list = edit.findViewById(R.id.recyclerView);

        // Tapping a row selects it, and the delete label shows the selection count; rename and
        // share then act on that selection.
        TabHost.tap(list, "合同");
        assertNotNull(TabHost.withText(root, "删除(1)"));
        TabHost.tap(edit.findViewById(R.id.tv_rename));
        TabHost.answer("新合同");
        assertEquals("新合同", stored(first).getFileName());
        TabHost.tap(edit.findViewById(R.id.tv_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(edit).getNextStartedActivity().getAction());

        // Select all, followed by a confirmed delete, flags both stored rows as deleted and
        // empties the list.
        TabHost.tap(root, "全选");
        TabHost.tap(edit.findViewById(R.id.tv_delect));
        TabHost.tap(TabHost.dialog(), "确定");
        assertTrue(stored(first).isDelete() && stored(second).isDelete());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersFromTheWholeListRenamesAndOpens() {
        FileEntity contract = doc("合同", 0, 2);
        doc("发票", 0, 1);
        FileSearchActivity search = openFromFileTab(R.id.et_key, FileSearchActivity.class);
        EditText key = search.findViewById(R.id.et_key);
        RecyclerView list = search.findViewById(R.id.recyclerView);

        // 合同 and 发 each match a single name; the clear button hides the results container.
        key.setText("合同");
        assertEquals(1, list.getAdapter().getItemCount());
        key.setText("发");
        assertEquals(1, list.getAdapter().getItemCount());
        TabHost.tap(search.findViewById(R.id.iv_search_del));
        assertEquals(View.GONE, search.findViewById(R.id.ll_recycler).getVisibility());

        // Renaming from the results changes only the name: the image path stays the page("合同")
        // path.
        key.setText("合同");
        TabHost.tap(list, "重命名");
        TabHost.answer("租约合同");
        assertEquals("租约合同", stored(contract).getFileName());
        assertEquals(page("合同"), stored(contract).getImgUrl());

        // A type 0 document opens in DisplayActivity.
        TabHost.tap(list, "租约合同");
        assertEquals(DisplayActivity.class.getName(),
                TabHost.started(search));
    }
}
