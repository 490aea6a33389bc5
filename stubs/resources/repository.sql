-- Stand-in: the repository base tables that the full server's installer creates.
-- Used by the PostgreSQL tests and by the stand-in database driver (as /repository.sql on the test class path).
CREATE TABLE apm_web_env (
	env_key varchar(64) NOT NULL,
	value varchar(256),
	category integer
);
CREATE TABLE apm_db_info (
	db_id integer NOT NULL PRIMARY KEY,
	schema_name varchar(64) NOT NULL,
	obj_db_id integer
);
