-- Base schema at SMDB1.3 minor 0: the tables and columns that no updater in db/updates creates.
CREATE TABLE config (name VARCHAR(64) NOT NULL, value TEXT, PRIMARY KEY (name)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
INSERT INTO config(name,value) VALUES ('dbversion','SMDB1.3');
CREATE TABLE orders (
  trueid INT UNSIGNED NOT NULL AUTO_INCREMENT,
  id VARCHAR(255) NOT NULL DEFAULT '',
  numid BIGINT DEFAULT NULL,
  subtotal DOUBLE DEFAULT NULL, tax DOUBLE DEFAULT NULL, shipping DOUBLE DEFAULT NULL,
  billedshipping DOUBLE DEFAULT NULL, total DOUBLE DEFAULT NULL,
  currency VARCHAR(3) DEFAULT NULL,
  ordertime BIGINT NOT NULL DEFAULT 0, importtime BIGINT DEFAULT NULL, shiptime BIGINT DEFAULT NULL,
  shiptype VARCHAR(64) DEFAULT NULL, message TEXT,
  truestatus INT NOT NULL DEFAULT 0, archived TINYINT(1) NOT NULL DEFAULT 0, editable TINYINT(1) NOT NULL DEFAULT 1,
  source VARCHAR(255) DEFAULT NULL, shipvia VARCHAR(64) DEFAULT NULL,
  PRIMARY KEY (trueid), UNIQUE KEY id (id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE aliases (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED NOT NULL DEFAULT 0,
  alias VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (internalid), KEY trueid (trueid), KEY alias (alias)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE addresses (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED DEFAULT NULL,
  type VARCHAR(8) DEFAULT NULL, company VARCHAR(255), nameFirst VARCHAR(255), nameLast VARCHAR(255),
  address1 VARCHAR(255), address2 VARCHAR(255), city VARCHAR(255), state VARCHAR(255), zip VARCHAR(64),
  country VARCHAR(255), phone VARCHAR(64), email VARCHAR(255),
  PRIMARY KEY (internalid), KEY trueid (trueid, type)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE custom_fields (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED NOT NULL DEFAULT 0,
  name VARCHAR(64) NOT NULL DEFAULT '', value TEXT, PRIMARY KEY (internalid), KEY trueid (trueid)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE boxes (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED NOT NULL DEFAULT 0,
  boxnumber MEDIUMINT UNSIGNED NOT NULL DEFAULT 0, shiptime BIGINT DEFAULT NULL, trackingnumber VARCHAR(255) DEFAULT NULL,
  shipcost DOUBLE DEFAULT NULL, weight DOUBLE DEFAULT NULL, PRIMARY KEY (internalid), KEY trueid (trueid)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE items (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED NOT NULL DEFAULT 0,
  box MEDIUMINT UNSIGNED NOT NULL DEFAULT 0, picklocation VARCHAR(255), description TEXT, taxable TINYINT(1),
  quantity INT, itemid VARCHAR(255), code VARCHAR(255), unitPrice DOUBLE, unitweight DOUBLE, url VARCHAR(255),
  PRIMARY KEY (internalid), KEY trueid (trueid), KEY code (code)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE prodid_data (id INT UNSIGNED NOT NULL AUTO_INCREMENT, code VARCHAR(255) NOT NULL, weight DOUBLE,
  price DOUBLE, picklocation VARCHAR(255), description VARCHAR(255), url VARCHAR(255),
  PRIMARY KEY (id), UNIQUE KEY code (code)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE crystal_pages (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, trueid INT UNSIGNED, boxnumber INT,
  ship_from_1 VARCHAR(50), ship_from_2 VARCHAR(50), ship_from_3 VARCHAR(50), ship_from_4 VARCHAR(50), ship_from_5 VARCHAR(50), ship_from_6 VARCHAR(50), ship_from_7 VARCHAR(50),
  ship_to_1 VARCHAR(50) NOT NULL DEFAULT '', ship_to_2 VARCHAR(50), ship_to_3 VARCHAR(50), ship_to_4 VARCHAR(50), ship_to_5 VARCHAR(50), ship_to_6 VARCHAR(50), ship_to_7 VARCHAR(50),
  ship_date VARCHAR(40), ship_order_no VARCHAR(255), ship_barcode MEDIUMBLOB, ship_type VARCHAR(255), ship_customer_po VARCHAR(255),
  ship_total_weight VARCHAR(40), ship_total_packages VARCHAR(40), ship_terms VARCHAR(255), ship_tnc VARCHAR(255), ship_message TEXT,
  ship_subtotal VARCHAR(20), ship_shipping VARCHAR(20), ship_tax VARCHAR(20), ship_total VARCHAR(20),
  ship_label MEDIUMBLOB, ship_icon BLOB, PRIMARY KEY (internalid)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE crystal_items (internalid INT UNSIGNED NOT NULL AUTO_INCREMENT, crystalid INT UNSIGNED, box INT,
  picklocation VARCHAR(255), description TEXT, quantity INT, code VARCHAR(255), unitPrice DOUBLE, unitweight DOUBLE, url VARCHAR(255),
  PRIMARY KEY (internalid), KEY crystalid (crystalid)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE item_weights (code VARCHAR(255) NOT NULL, weight DOUBLE, PRIMARY KEY (code)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
CREATE TABLE selsavio_ups_orders (Primary_Key BIGINT UNSIGNED NOT NULL DEFAULT 0, PRIMARY KEY (Primary_Key)) ENGINE=MyISAM DEFAULT CHARSET=latin1;
