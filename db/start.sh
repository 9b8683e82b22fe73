#!/usr/bin/env bash
# Installs MariaDB (the stand-in for SQL Server) when it is missing, starts it, creates the
# database and its user, and loads the library's schema. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    service mariadb start
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS backend;
CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
CREATE USER IF NOT EXISTS 'backend'@'127.0.0.1' IDENTIFIED BY 'backend';
GRANT ALL ON backend.* TO 'backend'@'localhost';
GRANT ALL ON backend.* TO 'backend'@'127.0.0.1';
SQL
mariadb backend < src/main/resources/schema.sql
