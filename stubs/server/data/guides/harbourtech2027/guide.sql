-- Harbour Tech Conference 2027 (guide 101). The guidebook_guide row comes from catalog.json;
-- ${MEDIA} is the server's media host, ${GUIDE} the guide id.
INSERT INTO guidebook_venue (id, guide_id, name, description, image, street, city, state, zipcode, longitude, latitude, zoom, last_updated) VALUES (1, ${GUIDE}, 'Harbour Convention Centre', 'Waterfront venue with three halls.', 'venue.png',
  '1 Quay Street', 'Portland', 'OR', '97209', -122.6630, 45.5287, 15, '2027-01-15 10:00:00');

INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (1, 'Main Hall', 'Keynote stage, ground floor.', 'hall.png', '1', -122.6631, 45.5288, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (2, 'Room A', 'Workshops, first floor.', '', '1', -122.6630, 45.5287, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (3, 'Room B', 'Talks, first floor.', '', '1', -122.6629, 45.5287, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (4, 'Exhibition Hall', 'Sponsor booths and demos.', '', '1', -122.6628, 45.5286, 1, 'gb-interactive');
INSERT INTO guidebook_location (id, name, description, image, mapRef, longitude, latitude, venue_id, locType) VALUES (5, 'Quayside Cafe', 'Coffee and lunch by the water.', '', 'gmaps', -122.6640, 45.5292, 1, 'gmaps');

INSERT INTO guidebook_map (id, name, description, mapType, image, source, rank) VALUES (1, 'Floor Plan', 'Ground and first floor.', 'Image', 'floorplan.png', '', 1);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (1, 1, 1, 0.05, 0.05, 0.40, 0.40);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (2, 1, 2, 0.55, 0.05, 0.40, 0.20);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (3, 1, 3, 0.55, 0.30, 0.40, 0.20);
INSERT INTO guidebook_region (id, map_id, location_id, left, top, width, height) VALUES (4, 1, 4, 0.05, 0.55, 0.90, 0.40);

INSERT INTO guidebook_schedule (id, name, hexValue, image, deleted) VALUES (1, 'Keynotes', '#D32F2F', '', 0);
INSERT INTO guidebook_schedule (id, name, hexValue, image, deleted) VALUES (2, 'Engineering', '#1976D2', '', 0);
INSERT INTO guidebook_schedule (id, name, hexValue, image, deleted) VALUES (3, 'Design', '#388E3C', '', 0);

INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (1, ${GUIDE}, 'ev-1', 'Opening Keynote', 'Welcome and the year ahead on the waterfront.', 'keynote.png', 1, 1, 0, '2027-02-01 12:00:00', '1', '[]', '2027-03-10 09:00:00', '2027-03-10 10:00:00', '1', 1, 0, 500, 120, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (2, ${GUIDE}, 'ev-2', 'Building Offline-First Apps', 'Sync, storage and conflict handling.', '', 1, 1, 0, '2027-02-01 12:00:00', '2', '[]', '2027-03-10 10:30:00', '2027-03-10 11:30:00', '2', 2, 0, 60, 20, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (3, ${GUIDE}, 'ev-3', 'Designing for Small Screens', 'Layout, type and touch targets.', '', 1, 1, 0, '2027-02-01 12:00:00', '3', '[]', '2027-03-10 10:30:00', '2027-03-10 11:30:00', '3', 3, 0, 60, 15, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (4, ${GUIDE}, 'ev-4', 'Lunch', 'Lunch at the Quayside Cafe.', '', 0, 1, 0, '2027-02-01 12:00:00', '5', '[]', '2027-03-10 12:00:00', '2027-03-10 13:00:00', '', 4, 0, NULL, NULL, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (5, ${GUIDE}, 'ev-5', 'Exhibition Hall Open', 'Meet the sponsors.', '', 0, 1, 0, '2027-02-01 12:00:00', '4', '[]', '2027-03-10 00:00:00', '2027-03-10 23:59:00', '', 5, 1, NULL, NULL, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (6, ${GUIDE}, 'ev-6', 'Day Two Keynote', 'What we build next.', '', 1, 1, 0, '2027-02-01 12:00:00', '1', '[]', '2027-03-11 09:00:00', '2027-03-11 10:00:00', '1', 6, 0, 500, 80, 0, 0, NULL);
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (7, ${GUIDE}, 'ev-7', 'Testing on Real Devices', 'A hands-on workshop.', '', 1, 1, 0, '2027-02-01 12:00:00', '2', '[]', '2027-03-11 10:30:00', '2027-03-11 12:00:00', '2', 7, 0, 30, 30, 1, 1, '2027-03-01 09:00:00');
INSERT INTO guidebook_event (id, guide_id, import_id, name, description, image, allowRating, addToSchedule, deleted, last_updated, locations, links, startTime, endTime, tracks, rank, allday, max_capacity, registered_attendees, waitlist, require_login, registration_start_date) VALUES (8, ${GUIDE}, 'ev-8', 'Colour and Accessibility', 'Contrast, motion and readable text.', '', 1, 1, 0, '2027-02-01 12:00:00', '3', '[]', '2027-03-11 13:00:00', '2027-03-11 14:00:00', '3|2', 8, 0, 60, 10, 0, 0, NULL);
INSERT INTO guidebook_event_location SELECT id, CAST(locations AS INTEGER) FROM guidebook_event;
INSERT INTO guidebook_event_track SELECT id, CAST(tracks AS INTEGER) FROM guidebook_event WHERE tracks != '';
INSERT INTO guidebook_event_track VALUES (8, 2);
INSERT INTO guidebook_event_scheduleTrack SELECT event_id, track_id FROM guidebook_event_track;

INSERT INTO guidebook_poicategory (id, name) VALUES (1, 'Exhibitors');
INSERT INTO guidebook_poicategory (id, name) VALUES (2, 'Food and Drink');
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (1, ${GUIDE}, 'poi-1', 'Northwind Devices', 'Phones and tablets for testing.', 'northwind.png', 1, 1, 0, '2027-02-01 12:00:00', '4', '[]', 'Booth 12', '1', 1);
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (2, ${GUIDE}, 'poi-2', 'Lumen Design Studio', 'Design systems and research.', '', 1, 1, 0, '2027-02-01 12:00:00', '4', '[]', 'Booth 14', '1', 2);
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (3, ${GUIDE}, 'poi-3', 'Quayside Cafe', 'Coffee, sandwiches and salads.', '', 1, 1, 0, '2027-02-01 12:00:00', '5', '[]', 'Ground floor', '2', 3);
INSERT INTO guidebook_poi (id, guide_id, import_id, name, description, image, allowRating, addToDo, deleted, last_updated, locations, links, label, categories, rank) VALUES (4, ${GUIDE}, 'poi-4', 'Harbour Bakery Cart', 'Pastries in the Main Hall foyer.', '', 0, 1, 0, '2027-02-01 12:00:00', '1', '[]', 'Foyer', '2', 4);
INSERT INTO guidebook_poi_location SELECT id, CAST(locations AS INTEGER) FROM guidebook_poi;
INSERT INTO guidebook_poi_category SELECT id, CAST(categories AS INTEGER) FROM guidebook_poi;
INSERT INTO guidebook_location_metadata (id, location_id, name, object_id, object_type, url) VALUES (1, 4, 'Northwind Devices', 1, 'poi', '');
INSERT INTO guidebook_location_metadata (id, location_id, name, object_id, object_type, url) VALUES (2, 4, 'Lumen Design Studio', 2, 'poi', '');

INSERT INTO guidebook_sponsor (id, guide_id, image, url) VALUES (1, ${GUIDE}, 'sponsor-northwind.png', 'https://northwind.example');
INSERT INTO guidebook_sponsor (id, guide_id, image, url) VALUES (2, ${GUIDE}, 'sponsor-lumen.png', 'https://lumen.example');

INSERT INTO guidebook_tour (id, guide_id, name, description, headline, headline_description, cover, concluding_message, conclusion_action_menuitem_id_1, conclusion_action_menuitem_id_2) VALUES (1, ${GUIDE}, 'Waterfront Walk', 'A short audio walk along the harbour.', 'Walk the harbour', 'Two stops, ten minutes.', 'tour-cover.png', 'Thanks for walking with us!', 1, 9);
INSERT INTO guidebook_tourmediatrack (id, tour_id, name) VALUES (1, 1, 'English');
INSERT INTO guidebook_tourstop (id, tour_id, name, description, latitude, longitude, rank) VALUES (1, 1, 'The Old Crane', 'The crane that built the quay.', 45.5290, -122.6635, 0);
INSERT INTO guidebook_tourstop (id, tour_id, name, description, latitude, longitude, rank) VALUES (2, 1, 'Lighthouse Steps', 'Views over the harbour mouth.', 45.5296, -122.6645, 1);
INSERT INTO guidebook_tourstoppoint (id, stop_id, latitude, longitude, rank) VALUES (1, 1, 45.5290, -122.6635, 1);
INSERT INTO guidebook_tourstoppoint (id, stop_id, latitude, longitude, rank) VALUES (2, 2, 45.5293, -122.6640, 1);
INSERT INTO guidebook_tourstoppoint (id, stop_id, latitude, longitude, rank) VALUES (3, 2, 45.5296, -122.6645, 2);
INSERT INTO guidebook_tourmedia (id, tour_stop_id, tour_stop_point_id, track_id, media, plays_enroute, file_size) VALUES (1, 1, NULL, 1, '${MEDIA}/service/harbourtech2027/tour-stop1.wav', 0, 8044);
INSERT INTO guidebook_tourmedia (id, tour_stop_id, tour_stop_point_id, track_id, media, plays_enroute, file_size) VALUES (2, 2, 2, 1, '${MEDIA}/service/harbourtech2027/tour-stop2.wav', 1, 8044);
INSERT INTO guidebook_tourstopimage (id, stop_id, image, description, rank) VALUES (1, 1, 'tour-crane.png', 'The crane in 1920.', 1);
INSERT INTO guidebook_tourstopimage (id, stop_id, image, description, rank) VALUES (2, 2, 'tour-lighthouse.png', 'The lighthouse steps.', 1);
INSERT INTO guidebook_tour (id, guide_id, name, description, headline, headline_description, cover, concluding_message, conclusion_action_menuitem_id_1, conclusion_action_menuitem_id_2) VALUES (2, ${GUIDE}, 'Old Town Loop', 'A walk past the old warehouses.', 'Walk the old town', 'One stop, five minutes.', 'tour-cover.png', 'See you in the old town!', NULL, NULL);
INSERT INTO guidebook_tourstop (id, tour_id, name, description, latitude, longitude, rank) VALUES (3, 2, 'Customs House', 'Where cargo was weighed and taxed.', 45.5280, -122.6620, 0);
INSERT INTO guidebook_tourstoppoint (id, stop_id, latitude, longitude, rank) VALUES (4, 3, 45.5280, -122.6620, 1);

INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (1, ${GUIDE}, NULL, 'Schedule', 'gb://guide/${GUIDE}/schedule', 'Schedule', 1, 'menu-schedule.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (2, ${GUIDE}, NULL, 'Calendar', 'gb://guide/${GUIDE}/calendar', 'Calendar', 2, 'menu-calendar.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (3, ${GUIDE}, NULL, 'Exhibitors', 'gb://guide/${GUIDE}/pois?category=1', 'List', 3, 'menu-list.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (4, ${GUIDE}, NULL, 'Floor Plan', 'gb://guide/${GUIDE}/map/1', 'Map', 4, 'menu-map.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (5, ${GUIDE}, NULL, 'Around the Venue', 'gb://guide/${GUIDE}/googleMaps', 'GoogleMaps', 5, 'menu-gmaps.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (6, ${GUIDE}, NULL, 'My Notes', 'gb://guide/${GUIDE}/notes', 'Notes', 6, 'menu-notes.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (7, ${GUIDE}, NULL, 'To-Do', 'gb://guide/${GUIDE}/task', 'Todo', 7, 'menu-todo.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (8, ${GUIDE}, NULL, 'Inbox', 'gb://guide/${GUIDE}/inbox?i=1', 'Inbox', 8, 'menu-inbox.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (9, ${GUIDE}, NULL, 'News', 'gb://guide/${GUIDE}/rss?dataUrl=${MEDIA}/feeds/harbourtech.xml', 'Rss', 9, 'menu-rss.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (10, ${GUIDE}, NULL, 'About', 'gb://guide/${GUIDE}/web?dataSource=about.html&title=About', 'Web', 10, 'menu-web.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (11, ${GUIDE}, NULL, 'Waterfront Walk', 'gb://guide/${GUIDE}/tour?id=1', 'Tour', 11, 'menu-tour.png', '{"level_of_detail":"high"}');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (12, ${GUIDE}, NULL, 'Highlights', 'gb://guide/${GUIDE}/menuitemcards', 'Menu item Cards', 12, 'menu-cards.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (15, ${GUIDE}, NULL, 'Venue', 'gb://guide/${GUIDE}/folder/15', 'Folder', 13, 'menu-folder.png', '{"level_of_detail":"medium"}');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (16, ${GUIDE}, 15, 'Venue Map', 'gb://guide/${GUIDE}/map/1', 'Map', 1, 'menu-map.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (17, ${GUIDE}, 15, 'Venue Guide (PDF)', 'gb://guide/${GUIDE}/pdf?file=venue-guide.pdf', 'Pdf', 2, 'menu-pdf.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (18, ${GUIDE}, NULL, 'Photos', 'gb://guide/${GUIDE}/album/1', 'Album', 14, 'menu-album.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (19, ${GUIDE}, NULL, 'Attendees', 'gb://guide/${GUIDE}/attendees', 'Attendees', 15, 'menu-attendees.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (20, ${GUIDE}, NULL, 'Messages', 'gb://guide/${GUIDE}/chat', 'Chat', 16, 'menu-chat.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (21, ${GUIDE}, NULL, 'Twitter', 'gb://guide/${GUIDE}/twitter?hash=harbourtech&username=harbourtech', 'Twitter', 17, 'menu-twitter.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (22, ${GUIDE}, NULL, 'Scan a Badge', 'gb://guide/${GUIDE}/scanner', 'Scanner', 18, 'menu-scanner.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (23, ${GUIDE}, NULL, 'Expo App', 'gb://guide/${GUIDE}/externalApp?i=1', 'External App', 19, 'menu-app.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (24, ${GUIDE}, NULL, 'Parking', 'gb://guide/${GUIDE}/externalApp?i=2', 'External App', 20, 'menu-app.png', '');
INSERT INTO guidebook_menuitem (id, guide_id, parent_id, name, url, purpose, rank, image, displayOptions) VALUES (25, ${GUIDE}, NULL, 'Old Town Loop', 'gb://guide/${GUIDE}/tour/2', 'Tour', 21, 'menu-tour.png', '');
INSERT INTO guidebook_externalapp (id, url, androidIntentActivityPath) VALUES (1, 'https://expo.example.org/app', 'org.example.expo/.MainActivity');
INSERT INTO guidebook_externalapp (id, url, androidIntentActivityPath) VALUES (2, 'https://parking.example.org/', 'org.example.parking/.MainActivity');

INSERT INTO guidebook_options (id, key, value) VALUES (1, 'minAppVersion-android', '0');
INSERT INTO guidebook_options (id, key, value) VALUES (2, 'attendeesEnabled', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (3, 'allowNotes', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (4, 'sharing', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (5, 'allowRating', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (6, 'allowPush', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (7, 'mysSyncing', '1');
INSERT INTO guidebook_options (id, key, value) VALUES (8, 'chat', '1');
