/*
 * Saves documents with attached images to the ObjectBox store and reads them back by title
 * substring and by request id, checking that images stay attached to their document.
 */
package com.talvovan.ocr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The store that App opens through OcrService keeps documents with their images. */
@RunWith(RobolectricTestRunner.class)
public class ObjectBoxTest {

    @Test
    public void savesADocumentWithItsImagesAndFindsItByTitleAndRequestId() {
        FileEntity file = new FileEntity("/tmp/a.png", "合同扫描", 1, 0);
        file.setRequestId("req-1");
        file.getHttpImage().add(HttpImage.Companion.create("/tmp/a.png", "req-1"));
        file.getHttpImage().add(HttpImage.Companion.create("/tmp/b.png", "req-1"));
        ObjectBox.INSTANCE.save(FileEntity.class, file);
        // The second document's title lacks "扫描", so the fuzzy query must leave it out.
        ObjectBox.INSTANCE.save(FileEntity.class, new FileEntity("/tmp/c.png", "发票", 1, 0));

        List<FileEntity> found = ObjectBox.INSTANCE.fuzzyQuery(FileEntity.class, "扫描");
        assertEquals(1, found.size());
        // The match is found by title, but its two images must still be attached when it is read
        // back.
        assertEquals(2, found.get(0).getHttpImage().size());
        assertEquals("合同扫描", ObjectBox.INSTANCE.queryByRequestId(FileEntity.class, "req-1").getFileName());
        // An id with no document gives null rather than an exception.
        assertNull(ObjectBox.INSTANCE.queryByRequestId(FileEntity.class, "req-2"));
    }
}
