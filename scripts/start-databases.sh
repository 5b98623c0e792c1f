#!/usr/bin/env bash
# Installs (when missing) and starts the test databases, PostgreSQL and MariaDB, each with a
# database "backend" owned by the user "backend" (password "backend"), on localhost over TCP.
# Run as root; running it again changes nothing.
set -e
export DEBIAN_FRONTEND=noninteractive
if ! command -v mariadbd >/dev/null || ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -qq
    apt-get install -y -qq mariadb-server postgresql >/dev/null
fi
service postgresql start
service mariadb start
for i in $(seq 30); do
    pg_isready -q -h localhost && mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
done

su postgres -c psql <<'SQL'
SELECT 'CREATE ROLE backend LOGIN PASSWORD ''backend'''
    WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'backend')\gexec
SELECT 'CREATE DATABASE backend OWNER backend'
    WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'backend')\gexec
SQL
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS backend;
CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
GRANT ALL PRIVILEGES ON backend.* TO 'backend'@'localhost';
SQL
