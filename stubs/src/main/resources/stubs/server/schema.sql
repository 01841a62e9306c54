-- Schema of the stand-in document server's in-memory H2 database.
-- DDC lists the document classes by kind; each class is a table whose columns are its fields.
-- The server fills SYSROWID (the document) and SYSHDOC (its current revision). COMMENT 'mandatory'
-- marks a mandatory field: the table takes a row without it (a SYSOUTLINERDATA '1' document may lack
-- it), the server refuses any other document without it.
CREATE TABLE DDC (NAME VARCHAR(64) PRIMARY KEY, KIND VARCHAR(16) NOT NULL, MANDANT_ID INTEGER NOT NULL);
INSERT INTO DDC VALUES ('INVOICE', 'DOCUMENT', 1), ('CONTRACT', 'DOCUMENT', 1);

CREATE TABLE INVOICE (SYSROWID VARCHAR(32) PRIMARY KEY, SYSHDOC VARCHAR(64), SYSOUTLINERDATA VARCHAR(8),
	NUMBER INTEGER COMMENT 'mandatory', CUSTOMER VARCHAR(100), AMOUNT DECIMAL(12, 2), PAID BOOLEAN, INVOICE_DATE DATE);
CREATE TABLE CONTRACT (SYSROWID VARCHAR(32) PRIMARY KEY, SYSHDOC VARCHAR(64), SYSOUTLINERDATA VARCHAR(8),
	TITLE VARCHAR(200) COMMENT 'mandatory', PARTNER VARCHAR(100), SIGNED TIMESTAMP, PAGES INTEGER);

-- ACLs: the users (or groups) an ACL names and the rights it gives them (R read, W write); a document
-- stored without an ACL name gets 'public' (Documents.DEFAULT_ACL)
CREATE TABLE ACL (NAME VARCHAR(64) NOT NULL, PRINCIPAL VARCHAR(64) NOT NULL, RIGHTS VARCHAR(16) NOT NULL);
INSERT INTO ACL VALUES ('public', 'alice', 'RW'), ('public', 'bob', 'RW'), ('private', 'alice', 'RW'),
	('released', 'alice', 'R'), ('released', 'bob', 'R');

-- texts of the workflow history by language; keys begin with '&'
CREATE TABLE LOCALIZE (LOCALTEXT VARCHAR(100) PRIMARY KEY, EN VARCHAR(200), DE VARCHAR(200));
