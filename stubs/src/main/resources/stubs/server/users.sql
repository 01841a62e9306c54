-- The server's user tables (logon keys work), which WaffleKey's provider reads to find the user of
-- a Windows SID. XSUSR_SCHEMA holds each user's SID as the hex of its binary form (the form
-- WaffleKey.SIDConverter makes from "S-1-5-..."); VSUSR holds the name the user logs on with.
CREATE TABLE VSUSR (ID INTEGER PRIMARY KEY, FULLNAME VARCHAR(100) NOT NULL);
INSERT INTO VSUSR VALUES (1, 'alice'), (2, 'bob');

CREATE TABLE XSUSR_SCHEMA (ID INTEGER PRIMARY KEY, UID VARCHAR(68));
-- S-1-5-21-3623811015-3361044348-30300820-1013 and -1014
INSERT INTO XSUSR_SCHEMA VALUES (1, '010500000000000515000000C7F7FED77C7755C8945ACE01F5030000'),
	(2, '010500000000000515000000C7F7FED77C7755C8945ACE01F6030000');
