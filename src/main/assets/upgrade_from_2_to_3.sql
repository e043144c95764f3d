-- Version 3 syncs habits with the cloud save: their staging tables for a restore.
CREATE TABLE IF NOT EXISTS Habit_Temp (id INTEGER NOT NULL, user_id INTEGER NOT NULL, name TEXT NOT NULL,
  purpose TEXT NOT NULL, outcome TEXT NOT NULL, aid INTEGER NOT NULL, act_id INTEGER NOT NULL,
  trigger_act_id INTEGER NOT NULL, trigger_ord INTEGER NOT NULL, stat INTEGER NOT NULL, score INTEGER NOT NULL,
  pend_reward INTEGER NOT NULL, upd_dttm INTEGER NOT NULL, active_dttm INTEGER NOT NULL, end_dttm INTEGER NOT NULL,
  score_dttm INTEGER NOT NULL, end_reason TEXT NOT NULL );
CREATE TABLE IF NOT EXISTS Habit_Tracker_Temp (habit_id INTEGER NOT NULL, user_id INTEGER NOT NULL, dur_s INTEGER NOT NULL,
  target_s INTEGER NOT NULL, upd_dttm INTEGER NOT NULL, score INTEGER NOT NULL);
