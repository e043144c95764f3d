-- The life areas and the app's built-in acts (u_id 0). Durations are in seconds. The acts the app
-- logs by itself have auto_flag 1: 9 the reflection, 12 the evening wrap-up and 19 the sleep.
INSERT INTO LifeArea_t (id, name) VALUES
  (1, 'Health'), (2, 'Fun & Hobbies'), (3, 'Personal Growth'), (4, 'Contribution to Society'),
  (5, 'Career'), (6, 'Family & Relationships'), (7, 'Friends & Social Life'), (8, 'Rest & Sleep');

INSERT INTO Activity_t (id, name, a_id, u_id, auto_flag, exp_dur_s, max_dur_s, unlocked_level, upd_dttm) VALUES
  (1, 'Workout', 1, 0, 0, 2700, 5400, 1, 0),
  (2, 'Walk', 1, 0, 0, 1800, 3600, 1, 0),
  (3, 'Yoga', 1, 0, 0, 1800, 3600, 2, 0),
  (4, 'Reading for fun', 2, 0, 0, 1800, 5400, 1, 0),
  (5, 'Hobby project', 2, 0, 0, 3600, 7200, 2, 0),
  (6, 'Playing music', 2, 0, 0, 1800, 3600, 3, 0),
  (7, 'Learning a skill', 3, 0, 0, 2700, 5400, 1, 0),
  (8, 'Online course', 3, 0, 0, 3600, 7200, 2, 0),
  (9, 'Daily reflection', 3, 0, 1, 600, 1800, 0, 0),
  (10, 'Volunteering', 4, 0, 0, 3600, 10800, 2, 0),
  (11, 'Helping a neighbour', 4, 0, 0, 1800, 5400, 3, 0),
  (12, 'Evening wrap-up', 5, 0, 1, 600, 1800, 0, 0),
  (13, 'Focused work', 5, 0, 0, 5400, 14400, 1, 0),
  (14, 'Meeting', 5, 0, 0, 1800, 5400, 1, 0),
  (15, 'Family time', 6, 0, 0, 3600, 10800, 1, 0),
  (16, 'Calling family', 6, 0, 0, 900, 3600, 2, 0),
  (17, 'Meeting friends', 7, 0, 0, 3600, 10800, 1, 0),
  (18, 'Calling a friend', 7, 0, 0, 900, 3600, 2, 0),
  (19, 'Sleep', 8, 0, 1, 28800, 43200, 0, 0),
  (20, 'Nap', 8, 0, 0, 1200, 3600, 1, 0),
  (21, 'Meditation', 8, 0, 0, 900, 2700, 2, 0);
