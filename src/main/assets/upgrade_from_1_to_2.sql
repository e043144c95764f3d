-- Version 2 keeps habits: the habits and their daily tracker.
CREATE TABLE IF NOT EXISTS Habit_t (id INTEGER NOT NULL, user_id INTEGER NOT NULL, name TEXT NOT NULL,
  purpose TEXT NOT NULL DEFAULT(''), outcome TEXT NOT NULL DEFAULT(''), aid INTEGER NOT NULL,
  act_id INTEGER NOT NULL DEFAULT(0), trigger_act_id INTEGER NOT NULL DEFAULT(0), trigger_ord INTEGER NOT NULL DEFAULT(0),
  stat INTEGER NOT NULL DEFAULT(0), score INTEGER NOT NULL DEFAULT(0), pend_reward INTEGER NOT NULL DEFAULT(0),
  upd_dttm INTEGER NOT NULL, active_dttm INTEGER NOT NULL DEFAULT(0), end_dttm INTEGER NOT NULL DEFAULT(0),
  score_dttm INTEGER NOT NULL DEFAULT(0), end_reason TEXT NOT NULL DEFAULT(''), PRIMARY KEY(id,user_id),
  UNIQUE (user_id,name), FOREIGN KEY(act_id) REFERENCES Activity_t(id ),FOREIGN KEY(user_id) REFERENCES UserAccount_t(id ));
CREATE TABLE IF NOT EXISTS Habit_Tracker_t (habit_id INTEGER NOT NULL, user_id INTEGER NOT NULL, dur_s INTEGER NOT NULL,
  target_s INTEGER NOT NULL, upd_dttm INTEGER NOT NULL, score INTEGER NOT NULL,
  FOREIGN KEY(habit_id) REFERENCES Habit_t(id ),FOREIGN KEY(user_id) REFERENCES UserAccount_t(id ));
