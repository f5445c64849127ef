/*
 * Sets up the ObjectBox store for ten KM* entities. builder() creates a BoxStoreBuilder from the
 * byte model made by getModel(), then registers each entity's EntityInfo singleton. getModel()
 * describes each entity, property and relation by a small numeric id plus a 64-bit uid, and ends
 * with ModelBuilder.build(). These ids have to match the ones in each EntityInfo class:
 * KMVodPlaylist, for example, is entity 7 with property ids 1 to 4 and relation 4 in both places.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Registers the same ten entities, in the same order, that getModel() describes; an EntityInfo
     * whose entity is not in the model would have no matching schema entry.
     */
    public static BoxStoreBuilder builder() {
        // The model bytes describe the schema. The EntityInfo instances registered next supply the
        // Java side: cursor factories, id getters and property accessors.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(KMTvProgram_.__INSTANCE);
        builder.entity(KMTvChannel_.__INSTANCE);
        builder.entity(KMVodPlaylist_.__INSTANCE);
        builder.entity(KMTvPlaylist_.__INSTANCE);
        builder.entity(KMVodItem_.__INSTANCE);
        builder.entity(KMTvChannelExtId_.__INSTANCE);
        builder.entity(KMVodPlaylistEntry_.__INSTANCE);
        builder.entity(KMTvChannelGroup_.__INSTANCE);
        builder.entity(KMVodGroup_.__INSTANCE);
        builder.entity(KMTvPlaylistEntry_.__INSTANCE);
        return builder;
    }

    /**
     * Builds each entity with entity(), id(), lastPropertyId(), property() and relation() calls,
     * and closes each entity with entityDone() before the next entity() call starts.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Records the highest entity id in use, 12, together with KMTvPlaylistEntry's uid from
        // further down, so any entity added later gets an id above 12.
        modelBuilder.lastEntityId(12, 1530043800020438948L);
        // No property in this model is given an index id, so the last index id is 0.
        modelBuilder.lastIndexId(0, 0L);
        // The highest relation id is 6, the "items" relation of KMVodGroup, whose uid is repeated
        // here.
        modelBuilder.lastRelationId(6, 3559544054203878327L);


        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("KMTvProgram");
        // lastPropertyId names the highest property id of this entity, here stopTimeMillis (10,
        // same uid). Property ids do not have to follow declaration order or be contiguous:
        // startTimeMillis is 9 while title is 7.
        entityBuilder.id(3, 2704100356710843848L).lastPropertyId(10, 7141929703045428801L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4409648192140236082L).flags(129);
        entityBuilder.property("channelId", 9).id(2, 6850032463061157818L);
        entityBuilder.property("startTimeMillis", 6).id(9, 131377879842536965L).flags(2);
        entityBuilder.property("stopTimeMillis", 6).id(10, 7141929703045428801L).flags(2);
        entityBuilder.property("title", 9).id(7, 473122808047707992L);
        entityBuilder.property("titleLanguage", 9).id(5, 123137995206734642L);
        entityBuilder.property("description", 9).id(8, 318342320981080463L);
        entityBuilder.property("descriptionLanguage", 9).id(6, 8106203409956141445L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMTvChannel");
        entityBuilder.id(4, 2500162673915981687L).lastPropertyId(12, 2966846377731713295L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7659619681944388870L).flags(129);
        entityBuilder.property("order", 6).id(11, 6012284823212599204L).flags(4);
        entityBuilder.property("extId", 9).id(6, 7859358619424690848L);
        entityBuilder.property("displayName", 9).id(3, 7224313893032603131L);
        entityBuilder.property("displayNameLanguage", 9).id(2, 6250516340599051704L);
        entityBuilder.property("logoUri", 9).id(4, 434293749976885606L);
        entityBuilder.property("streamUri", 9).id(5, 6741500224400165459L);
        entityBuilder.property("hasSchedule", 1).id(7, 6397347744975095041L).flags(4);
        entityBuilder.property("archiveStorageHours", 9).id(8, 1024439789550364021L);
        entityBuilder.property("catchupType", 9).id(9, 9207352970949950014L);
        entityBuilder.property("catchupDays", 9).id(10, 6358948641182482107L);
        entityBuilder.property("parentCode", 9).id(12, 2966846377731713295L);
        // Relation id 2 targets entity 3 with the uid given to KMTvProgram above, so each channel
        // holds a to-many list of programs.
        entityBuilder.relation("programs", 2, 6013611635982062579L, 3, 2704100356710843848L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMVodPlaylist");
        // lastPropertyId 4 is creationTimeMillis. Ids 1 to 4 are the same property ids
        // KMVodPlaylist_ passes to its Property constructors.
        entityBuilder.id(7, 859887295921404296L).lastPropertyId(4, 5820416081468130362L);
        entityBuilder.flags(1);
        // Flags differ from the 129 used on other id properties; KMVodPlaylist and
        // KMVodPlaylistEntry use 1 instead.
        entityBuilder.property("id", 6).id(1, 7204218508929939656L).flags(1);
        entityBuilder.property("streamServerId", 9).id(2, 2640653670560573630L);
        // The type code 5 differs from the 6 used for id and creationTimeMillis, in line with
        // int.class versus long.class in KMVodPlaylist_.
        entityBuilder.property("bitrateId", 5).id(3, 1011240692326715734L).flags(4);
        entityBuilder.property("creationTimeMillis", 6).id(4, 5820416081468130362L).flags(4);
        // Relation id 4 targets entity 10, KMVodPlaylistEntry, whose uid appears where that entity
        // is built below; RelationInfo in KMVodPlaylist_ uses the same relation id 4.
        entityBuilder.relation("entries", 4, 568306463750102061L, 10, 3307383081147032040L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMTvPlaylist");
        entityBuilder.id(8, 2416700683164426310L).lastPropertyId(7, 3714974670974504448L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5764615762666377062L).flags(1);
        entityBuilder.property("streamServerId", 9).id(2, 867323987623528651L);
        entityBuilder.property("bitrateId", 5).id(3, 6643964021892638139L).flags(4);
        entityBuilder.property("epgFullUri", 9).id(4, 967050053152017754L);
        entityBuilder.property("epgLiteUri", 9).id(5, 5174470388928115130L);
        entityBuilder.property("epgPreloaded", 1).id(6, 2753779678770940924L).flags(4);
        entityBuilder.property("creationTimeMillis", 6).id(7, 3714974670974504448L).flags(4);
        // Relation id 5 targets entity 12, KMTvPlaylistEntry, by the uid that lastEntityId also
        // records.
        entityBuilder.relation("entries", 5, 3472899124651310937L, 12, 1530043800020438948L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMVodItem");
        entityBuilder.id(9, 3906122401083476478L).lastPropertyId(8, 1667320622726552906L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5845894762286040578L).flags(129);
        entityBuilder.property("displayName", 9).id(2, 1162595427957238955L);
        entityBuilder.property("streamUri", 9).id(6, 355235473230939644L);
        entityBuilder.property("posterUri", 9).id(3, 6036414394791580509L);
        entityBuilder.property("title", 9).id(7, 5309255683206006718L);
        entityBuilder.property("country", 9).id(4, 7981621720868899373L);
        entityBuilder.property("year", 9).id(5, 2218627964990910016L);
        entityBuilder.property("parentCode", 9).id(8, 1667320622726552906L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMTvChannelExtId");
        // Unlike every other entity here, this one has no entityBuilder.flags call.
        entityBuilder.id(6, 5979367335317572912L).lastPropertyId(2, 164182405489370707L);
        entityBuilder.property("id", 6).id(1, 714284062024963579L).flags(129);
        entityBuilder.property("extId", 9).id(2, 164182405489370707L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMVodPlaylistEntry");
        // lastPropertyId 9 is parentCode, the last property of this entity.
        entityBuilder.id(10, 3307383081147032040L).lastPropertyId(9, 1605113650291550105L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2106797813212471976L).flags(1);
        entityBuilder.property("groupTitle", 9).id(2, 4254389463861428423L);
        entityBuilder.property("displayTitle", 9).id(7, 4245615394157645264L);
        entityBuilder.property("streamUrlString", 9).id(8, 2288708665171998378L);
        entityBuilder.property("posterUrlString", 9).id(3, 5773695116653649059L);
        entityBuilder.property("title", 9).id(4, 168677192983750004L);
        entityBuilder.property("country", 9).id(5, 6816864212208385095L);
        entityBuilder.property("year", 9).id(6, 7134676261491025648L);
        entityBuilder.property("parentCode", 9).id(9, 1605113650291550105L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMTvChannelGroup");
        entityBuilder.id(5, 925495158349599340L).lastPropertyId(2, 6056418589530966304L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1955703885930636067L).flags(129);
        entityBuilder.property("title", 9).id(2, 6056418589530966304L);
        // Relation id 3 targets entity 4, KMTvChannel, by the uid given to that entity above.
        entityBuilder.relation("channels", 3, 2377503520957447036L, 4, 2500162673915981687L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMVodGroup");
        entityBuilder.id(11, 2475527006734915864L).lastPropertyId(2, 788947093220532325L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4341284147343970974L).flags(129);
        entityBuilder.property("title", 9).id(2, 788947093220532325L);
        // Relation id 6 targets entity 9, KMVodItem. This is the highest relation id, so it
        // matches lastRelationId above.
        entityBuilder.relation("items", 6, 3559544054203878327L, 9, 3906122401083476478L);
        entityBuilder.entityDone();


        entityBuilder = modelBuilder.entity("KMTvPlaylistEntry");
        // Entity id 12 and its uid are the same values passed to lastEntityId at the top, so the
        // two have to change together.
        entityBuilder.id(12, 1530043800020438948L).lastPropertyId(12, 862478672238576409L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4032964094392593699L).flags(129);
        entityBuilder.property("order", 6).id(2, 4028805942423117464L).flags(4);
        entityBuilder.property("extId", 9).id(3, 9081242198733999761L);
        entityBuilder.property("name", 9).id(4, 7094764036553679901L);
        entityBuilder.property("groupTitle", 9).id(5, 4248614752066015943L);
        entityBuilder.property("channelName", 9).id(6, 7656213432781280133L);
        entityBuilder.property("channelLogoUrlString", 9).id(7, 160056563096864606L);
        entityBuilder.property("liveStreamUrlString", 9).id(8, 3112904566881104484L);
        entityBuilder.property("archiveStorageHours", 9).id(9, 9087548196071354924L);
        entityBuilder.property("catchupType", 9).id(10, 7585268439762499261L);
        entityBuilder.property("catchupDays", 9).id(11, 8425504695370539898L);
        entityBuilder.property("parentCode", 9).id(12, 862478672238576409L);
        entityBuilder.entityDone();

        // Turns every entity built above into the byte array that builder() passes to
        // BoxStoreBuilder; every entityDone() call must come before this.
        return modelBuilder.build();
    }
}
