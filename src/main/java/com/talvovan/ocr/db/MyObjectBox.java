/*
 * Describes the ObjectBox database schema for two entities, HttpImage and FileEntity, as a
 * serialized model and hands it to a store builder. builder() calls getModel(), which fills a
 * ModelBuilder with the last-used entity, index and relation ids, adds each entity's properties
 * and serializes the result into bytes. builder() then registers the generated HttpImage_ and
 * FileEntity_ entity info so the store can map objects onto that model. Every entity and property
 * carries a small local id plus a long uid, and these pairs must stay the same from build to build
 * for stored data to keep matching.
 */
package com.talvovan.ocr.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes and the entity info registered below describe the same two entities, so
        // the two lists must change together.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(HttpImage_.__INSTANCE);
        builder.entity(FileEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id 3 and its uid equal HttpImage's own id pair, the higher of the two
        // entity ids, since FileEntity is 2.
        modelBuilder.lastEntityId(3, 2802376332675573543L);
        modelBuilder.lastIndexId(2, 8080785916369883317L);
        // Zero for both relation values means no standalone relations are declared; the link to
        // FileEntity is the property at the end of HttpImage.
        modelBuilder.lastRelationId(0, 0L);
        buildEntityHttpImage(modelBuilder);
        buildEntityFileEntity(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityHttpImage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HttpImage");
        // lastPropertyId(11, ...) repeats filePath's id pair, the highest property id here;
        // together the properties use every id from 1 to 11.
        entityBuilder.id(3, 2802376332675573543L).lastPropertyId(11, 497353618789295577L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2380056087908901073L).flags(1);
        entityBuilder.property("imageId", 5).id(2, 6269830201001211092L).flags(4);
        entityBuilder.property("imagePath", 9).id(3, 8642749358763292618L);
        entityBuilder.property("requestId", 9).id(5, 3343294679974596747L);
        entityBuilder.property("deviceId", 9).id(9, 3973769248402135953L);
        entityBuilder.property("appType", 9).id(10, 8928736174927867523L);
        entityBuilder.property("filePath", 9).id(11, 497353618789295577L);
        entityBuilder.property("isDelete", 1).id(6, 8970364094885567402L).flags(4);
        entityBuilder.property("createTime", 6).id(7, 132510698577991536L).flags(4);
        entityBuilder.property("updateTime", 6).id(8, 2954723155730276303L).flags(4);
        // The relation property that points at FileEntity through the fileEntity target, with its
        // own index id 1.
        entityBuilder.property("fileEntityId", "FileEntity", "fileEntity", 11).id(4, 5826038043032775672L).flags(1548).indexId(1, 7227216006719302552L);
        entityBuilder.entityDone();
    }

    private static void buildEntityFileEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FileEntity");
        // The highest property id is 33, hasLocal's, matching lastPropertyId; ids below it such as
        // 8, 14 or 30 belong to no property here.
        entityBuilder.id(2, 7159676648469053981L).lastPropertyId(33, 3652427133635644898L);
        entityBuilder.flags(1);
        entityBuilder.property("imgUrl", 9).id(1, 2986962040950874248L);
        entityBuilder.property("fileName", 9).id(2, 3836603528560493318L);
        entityBuilder.property("actionType", 5).id(3, 5622515022560842788L).flags(4);
        entityBuilder.property("secondActionType", 5).id(4, 4132510564587099519L).flags(4);
        entityBuilder.property("watermark", 9).id(5, 833335462165526643L);
        entityBuilder.property("id", 6).id(6, 3619128653203550299L).flags(1);
        entityBuilder.property("count", 5).id(7, 6194559490412323815L).flags(4);
        entityBuilder.property("createDate", 6).id(15, 5573864675228708906L).flags(4);
        entityBuilder.property("updateDate", 6).id(9, 2718092994290670264L).flags(4);
        entityBuilder.property("content", 9).id(10, 9108327292229904081L);
        entityBuilder.property("targetContent", 9).id(11, 948296830653690899L);
        entityBuilder.property("language", 9).id(12, 687018384544359506L);
        entityBuilder.property("targetLanguage", 9).id(13, 4824064494252115414L);
        entityBuilder.property("deviceId", 9).id(26, 4446330521221540425L);
        entityBuilder.property("appType", 9).id(27, 3144715173669390804L);
        entityBuilder.property("isCloud", 5).id(16, 8921852258698779628L).flags(4);
        entityBuilder.property("httpImageId", 5).id(19, 7415721561195375509L).flags(4);
        entityBuilder.property("httpFileId", 5).id(20, 2019974837775325236L).flags(4);
        entityBuilder.property("httpImagePath", 9).id(21, 7332541978418387620L);
        entityBuilder.property("requestId", 9).id(28, 2778872119191193952L);
        entityBuilder.property("userId", 9).id(31, 2553677915292195902L);
        entityBuilder.property("isDelete", 1).id(22, 5603296968772653111L).flags(4);
        entityBuilder.property("isSaveLocal", 1).id(29, 5040167848968444960L).flags(4);
        entityBuilder.property("hasLocal", 1).id(33, 3652427133635644898L).flags(4);
        entityBuilder.property("officeUrl", 9).id(24, 5746708817395066012L);
        entityBuilder.entityDone();
    }

}
