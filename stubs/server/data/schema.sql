-- Guide database schema: the tables of the app's guide DAOs (com.sydato.android.guide)
-- plus the full-text search tables its given SQL reads (GuidebookDBAdapter).
CREATE TABLE 'guidebook_guide' ('id' INTEGER PRIMARY KEY,'theme_id' INTEGER,'productIdentifier' TEXT,'name' TEXT,'description' TEXT,'image' TEXT,'icon' TEXT,'url' TEXT,'rank' INTEGER,'guideVersion' INTEGER,'bundleVersion' INTEGER,'updateDate' TEXT,'startDate' TEXT,'endDate' TEXT,'timezone' TEXT,'shortName' TEXT,'owner_id' INTEGER);
CREATE TABLE 'guidebook_sponsor' ('id' INTEGER PRIMARY KEY,'guide_id' INTEGER,'image' TEXT,'url' TEXT);
CREATE TABLE 'guidebook_poi' ('id' INTEGER PRIMARY KEY,'guide_id' INTEGER,'import_id' TEXT,'name' TEXT,'description' TEXT,'image' TEXT,'allowRating' INTEGER,'addToDo' INTEGER,'deleted' INTEGER,'last_updated' TEXT,'locations' TEXT,'links' TEXT,'label' TEXT,'categories' TEXT,'rank' INTEGER);
CREATE TABLE 'guidebook_event' ('id' INTEGER PRIMARY KEY ,'guide_id' INTEGER,'import_id' TEXT,'name' TEXT,'description' TEXT,'image' TEXT,'allowRating' INTEGER,'addToSchedule' INTEGER,'deleted' INTEGER,'last_updated' TEXT,'locations' TEXT,'links' TEXT,'startTime' TEXT,'endTime' TEXT,'tracks' TEXT,'rank' INTEGER,'allday' INTEGER,'max_capacity' INTEGER,'registered_attendees' INTEGER,'waitlist' INTEGER,'require_login' INTEGER,'registration_start_date' TEXT);
CREATE TABLE 'guidebook_location' ('id' INTEGER PRIMARY KEY,'name' TEXT,'description' TEXT,'image' TEXT,'mapRef' TEXT,'longitude' REAL,'latitude' REAL,'venue_id' INTEGER,'locType' TEXT);
CREATE TABLE 'guidebook_region' ('id' INTEGER PRIMARY KEY,'map_id' INTEGER,'location_id' INTEGER,'left' REAL,'top' REAL,'width' REAL,'height' REAL);
CREATE TABLE 'guidebook_map' ('id' INTEGER PRIMARY KEY,'name' TEXT,'description' TEXT,'mapType' TEXT,'image' TEXT,'source' TEXT,'rank' INTEGER);
CREATE TABLE 'guidebook_menuitem' ('id' INTEGER PRIMARY KEY,'guide_id' INTEGER,'parent_id' INTEGER,'name' TEXT,'url' TEXT,'purpose' TEXT,'rank' INTEGER,'image' TEXT,'displayOptions' TEXT);
CREATE TABLE 'guidebook_poi_location' ('poi_id' INTEGER,'location_id' INTEGER);
CREATE TABLE 'guidebook_event_location' ('event_id' INTEGER,'location_id' INTEGER);
CREATE TABLE 'guidebook_poicategory' ('id' INTEGER PRIMARY KEY,'name' TEXT);
CREATE TABLE 'guidebook_venue' ('id' INTEGER PRIMARY KEY,'guide_id' INTEGER,'name' TEXT,'description' TEXT,'image' TEXT,'street' TEXT,'city' TEXT,'state' TEXT,'zipcode' TEXT,'longitude' REAL,'latitude' REAL,'zoom' INTEGER,'last_updated' TEXT);
CREATE TABLE 'guidebook_location_metadata' ('id' INTEGER PRIMARY KEY,'location_id' INTEGER,'name' TEXT,'object_id' INTEGER,'object_type' TEXT,'url' TEXT);
CREATE TABLE 'guidebook_schedule' ('id' INTEGER PRIMARY KEY,'name' TEXT,'hexValue' TEXT,'image' TEXT,'deleted' INTEGER);
CREATE TABLE 'guidebook_event_track' ('event_id' INTEGER,'track_id' INTEGER);
CREATE TABLE 'guidebook_options' ('id' INTEGER PRIMARY KEY,'key' TEXT,'value' TEXT);
CREATE TABLE 'guidebook_externalapp' ('id' INTEGER PRIMARY KEY,'url' TEXT,'androidIntentActivityPath' TEXT);
CREATE TABLE 'guidebook_poi_category' ('poi_id' INTEGER,'poicategory_id' INTEGER);
CREATE TABLE 'guidebook_event_scheduleTrack' ('event_id' INTEGER,'schedule_id' INTEGER);
CREATE TABLE 'guidebook_tour' ('id' INTEGER PRIMARY KEY,'guide_id' INTEGER,'name' TEXT,'description' TEXT,'headline' TEXT,'headline_description' TEXT,'cover' TEXT,'concluding_message' TEXT,'conclusion_action_menuitem_id_1' INTEGER,'conclusion_action_menuitem_id_2' INTEGER);
CREATE TABLE 'guidebook_tourstop' ('id' INTEGER PRIMARY KEY,'tour_id' INTEGER,'name' TEXT,'description' TEXT,'latitude' REAL,'longitude' REAL,'rank' INTEGER);
CREATE TABLE 'guidebook_tourstoppoint' ('id' INTEGER PRIMARY KEY,'stop_id' INTEGER,'latitude' REAL,'longitude' REAL,'rank' INTEGER);
CREATE TABLE 'guidebook_tourmedia' ('id' INTEGER PRIMARY KEY,'tour_stop_id' INTEGER,'tour_stop_point_id' INTEGER,'track_id' INTEGER,'media' TEXT,'plays_enroute' INTEGER,'file_size' INTEGER);
CREATE TABLE 'guidebook_tourmediatrack' ('id' INTEGER PRIMARY KEY,'tour_id' INTEGER,'name' TEXT);
CREATE TABLE 'guidebook_tourstopimage' ('id' INTEGER PRIMARY KEY,'stop_id' INTEGER,'image' TEXT,'description' TEXT,'rank' INTEGER);
CREATE VIRTUAL TABLE search USING fts3(title, label, locations);
CREATE TABLE search_meta ('rowid' INTEGER PRIMARY KEY, 'type' TEXT, 'catOrTrack' TEXT, 'obj_id' INTEGER, 'startTime' TEXT, 'endTime' TEXT, 'allday' INTEGER, 'mapRef' TEXT);
