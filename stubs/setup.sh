#!/usr/bin/env bash
# Stand-in setup: starts MariaDB on 127.0.0.1:3306 as the Telvirel instance and as an MR of type
# MySQL, and the Derby network server on 127.0.0.1:1527 as an MR of type Derby. Idempotent.
#   instance database : mydb, with SYSTEM_.SYS_DATABASE_ (one row) for the monitor's probe
#   login             : SYS / MANAGER (all databases)
#   MR database       : amondmr (MySQL type); Derby MR: database amondmr on the network server
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if ! mariadb-admin ping >/dev/null 2>&1; then
  (service mariadb start || service mysql start) >/dev/null 2>&1
  for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS mydb;
CREATE DATABASE IF NOT EXISTS amondmr;
CREATE DATABASE IF NOT EXISTS SYSTEM_;
CREATE TABLE IF NOT EXISTS SYSTEM_.SYS_DATABASE_ (DB_NAME VARCHAR(40), DB_SIGNATURE VARCHAR(64), CREATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT INTO SYSTEM_.SYS_DATABASE_ (DB_NAME, DB_SIGNATURE) SELECT 'mydb', 'TELVIREL_STANDIN_1' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM SYSTEM_.SYS_DATABASE_);
CREATE TABLE IF NOT EXISTS SYSTEM_.SYS_SESSIONS_ (SID INT, USER_NAME VARCHAR(40), STATUS VARCHAR(20));
INSERT INTO SYSTEM_.SYS_SESSIONS_ SELECT 1, 'SYS', 'ACTIVE' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM SYSTEM_.SYS_SESSIONS_);
INSERT INTO SYSTEM_.SYS_SESSIONS_ SELECT 2, 'APP', 'IDLE' FROM DUAL WHERE (SELECT COUNT(*) FROM SYSTEM_.SYS_SESSIONS_) < 2;
CREATE USER IF NOT EXISTS 'SYS'@'localhost' IDENTIFIED BY 'MANAGER';
CREATE USER IF NOT EXISTS 'SYS'@'127.0.0.1' IDENTIFIED BY 'MANAGER';
GRANT ALL PRIVILEGES ON *.* TO 'SYS'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'SYS'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# the Derby network server, from the jars the stubs build gathers (mvn install -pl stubs/drivers)
derby="$here/drivers/target/derby-server"
if [ ! -d "$derby" ]; then
  mvn -B -q -f "$here/../pom.xml" install -DskipTests -pl stubs/drivers -am
fi
if ! java -cp "$derby/*" org.apache.derby.drda.NetworkServerControl ping -h 127.0.0.1 -p 1527 >/dev/null 2>&1; then
  mkdir -p "$here/drivers/target/derby-home"
  (cd "$here/drivers/target/derby-home" &&
   nohup java -cp "$derby/*" org.apache.derby.drda.NetworkServerControl start -h 127.0.0.1 -p 1527 >derby-server.log 2>&1 &)
  for i in $(seq 30); do
    java -cp "$derby/*" org.apache.derby.drda.NetworkServerControl ping -h 127.0.0.1 -p 1527 >/dev/null 2>&1 && break; sleep 1
  done
fi
# the MR database on it (the program's Derby URL doesn't create one)
echo "connect 'jdbc:derby://127.0.0.1:1527/amondmr;create=true;user=APP;password=APP'; exit;" |
  java -cp "$derby/*" org.apache.derby.tools.ij >/dev/null
echo "stand-ins ready: MariaDB 127.0.0.1:3306, Derby network server 127.0.0.1:1527"
