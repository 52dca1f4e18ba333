CREATE TABLE version (
	version_no INTEGER NOT NULL,
	installed TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
)

INSERT INTO version (version_no) VALUES (0)

CREATE TABLE items (
	acc_id VARCHAR(64) NOT NULL,
	item_id VARCHAR(1024) NOT NULL,
	item_name VARCHAR(4096),
	init_insert TIMESTAMP NOT NULL,
	last_insert TIMESTAMP NOT NULL,
	last_deleted TIMESTAMP,
	is_deleted BOOLEAN DEFAULT FALSE NOT NULL,
	last_run VARCHAR(64) NOT NULL,
	PRIMARY KEY (acc_id, item_id)
)
