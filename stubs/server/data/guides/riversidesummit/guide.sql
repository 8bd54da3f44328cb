-- Riverside Partners Summit (guide 102, private: redeem code in catalog.json).
INSERT INTO guidebook_venue (id, guide_id, name, description, image, street, city, state, zipcode, longitude, latitude, zoom, last_updated) VALUES (1, ${GUIDE}, 'Riverside Hotel', 'Conference floor of the hotel.', '',
  '200 River Road', 'Austin', 'TX', '78701', -97.7446, 30.2634, 15, '2027-02-01 10:00:00');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (1, 'Ballroom', 'Keynotes.', '', '1', -97.7446, 30.2634, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (2, 'Boardroom', 'Roundtables.', '', '1', -97.7445, 30.2634, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (3, 'Terrace', 'Partner fair.', '', 'gmaps', -97.7444, 30.2635, 1, 'gmaps');
INSERT INTO guidebook_map (id, name, description, mapType, image, source, rank) VALUES (1, 'Conference Floor', '', 'Image', 'floorplan.png', '', 1);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (1, 1, 1, 0.05, 0.05, 0.55, 0.90);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (2, 1, 2, 0.65, 0.05, 0.30, 0.40);
INSERT INTO guidebook_schedule (id, name, hexValue, image, deleted) VALUES (1, 'Main Stage', '6A1B9A', '', 0);
INSERT INTO guidebook_schedule (id, name, hexValue, image, deleted) VALUES (2, 'Roundtables', 'EF6C00', '', 0);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (1, ${GUIDE}, 'ev-1', 'Partner Keynote', 'The year in review.', '', 1, 1, 0, '2027-04-01 12:00:00', '1', '[]', '2027-05-04 08:30:00', '2027-05-04 09:30:00', '1', 1, 0, 300, 40, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (2, ${GUIDE}, 'ev-2', 'Channel Roundtable', 'Partners only.', '', 1, 1, 0, '2027-04-01 12:00:00', '2', '[]', '2027-05-04 10:00:00', '2027-05-04 11:00:00', '2', 2, 0, 20, 20, 1, 1, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (3, ${GUIDE}, 'ev-3', 'Partner Fair', 'Meet the partners.', '', 0, 1, 0, '2027-04-01 12:00:00', '3', '[]', '2027-05-05 13:00:00', '2027-05-05 17:00:00', '', 3, 0, NULL, NULL, 0, 0, NULL);
INSERT INTO guidebook_event_location SELECT id, CAST(locations AS INTEGER) FROM guidebook_event;
INSERT INTO guidebook_event_track SELECT id, CAST(tracks AS INTEGER) FROM guidebook_event WHERE tracks != '';
INSERT INTO guidebook_event_scheduleTrack SELECT event_id, track_id FROM guidebook_event_track;
INSERT INTO guidebook_poicategory (id, name) VALUES (1, 'Partners');
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (1, ${GUIDE}, 'poi-1', 'Bluebonnet Systems', 'Integration partner.', '', 1, 1, 0, '2027-04-01 12:00:00', '3', '[]', 'Table 1', '1', 1);
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (2, ${GUIDE}, 'poi-2', 'Pecan Analytics', 'Reporting partner.', '', 1, 1, 0, '2027-04-01 12:00:00', '3', '[]', 'Table 2', '1', 2);
INSERT INTO guidebook_poi_location SELECT id, CAST(locations AS INTEGER) FROM guidebook_poi;
INSERT INTO guidebook_poi_category SELECT id, CAST(categories AS INTEGER) FROM guidebook_poi;
INSERT INTO guidebook_sponsor (id, guide_id, image, url) VALUES (1, ${GUIDE}, 'sponsor-bluebonnet.png', 'https://bluebonnet.example');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (1, ${GUIDE}, NULL, 'Agenda', 'gb://guide/${GUIDE}/schedule', 'Schedule', 1, 'menu-schedule.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (2, ${GUIDE}, NULL, 'Partners', 'gb://guide/${GUIDE}/pois?category=1', 'List', 2, 'menu-list.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (3, ${GUIDE}, NULL, 'Floor Plan', 'gb://guide/${GUIDE}/map/1', 'Map', 3, 'menu-map.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (4, ${GUIDE}, NULL, 'Announcements', 'gb://guide/${GUIDE}/inbox?i=2', 'Inbox', 4, 'menu-inbox.png', '');
INSERT INTO guidebook_options (id, key, value) VALUES (1, 'minAppVersion-android', '0');
INSERT INTO guidebook_options (id, key, value) VALUES (2, 'sharing', '0');
