-- Fills the search tables from the guide's sessions and places (run after the guide's own SQL).
INSERT INTO search_meta (type, catOrTrack, obj_id, startTime, endTime, allday, mapRef)
  SELECT 'event', e.tracks, e.id, e.startTime, e.endTime, e.allday, '' FROM guidebook_event e ORDER BY e.id;
INSERT INTO search_meta (type, catOrTrack, obj_id, startTime, endTime, allday, mapRef)
  SELECT 'poi', p.categories, p.id, NULL, NULL, 0,
         CASE WHEN EXISTS (SELECT 1 FROM guidebook_poi_location pl JOIN guidebook_location l ON l.id = pl.location_id
                           WHERE pl.poi_id = p.id AND l.mapRef = 'gmaps') THEN 'gmaps' ELSE '' END
  FROM guidebook_poi p ORDER BY p.id;
INSERT INTO search (rowid, title, label, locations)
  SELECT m.rowid, COALESCE(e.name, p.name), COALESCE(p.label, ''),
         (SELECT group_concat(l.name, ', ') FROM guidebook_location l WHERE
            l.id IN (SELECT location_id FROM guidebook_event_location WHERE event_id = e.id)
            OR l.id IN (SELECT location_id FROM guidebook_poi_location WHERE poi_id = p.id))
  FROM search_meta m
  LEFT JOIN guidebook_event e ON m.type = 'event' AND e.id = m.obj_id
  LEFT JOIN guidebook_poi p ON m.type = 'poi' AND p.id = m.obj_id;
