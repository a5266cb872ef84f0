/*
 * Wraps one OrderMap as a built-in import module. The map's source type chooses the labels, and
 * getOrderImporter returns a CSV parser for CSV maps and an ODBC parser for any other type.
 * getName and getDescription fall back to generic text when no map is given. The module reports
 * importer functionality and a combo line, and no menu.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.data.OrderImporter;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.mapwizard.RSMap;

import java.io.File;
import java.io.FileFilter;

import javax.swing.JMenu;

public class OrderMapImportModule extends ImportExportModule {
    private final OrderMap map;

    @Override
    public String getName() {
        // A null map gives the generic name, and any source type other than CSV is labelled ODBC.
        if (map != null) {
            if (map.getSourceType() == RSMap.MapType.CSV) {
                return map.getName() + " CSV Importer";
            } else {
                return map.getName() + " ODBC Importer";
            }
        } else {
            return "Map Importer";
        }
    }

    @Override
    public String getDescription() {
        if (map != null) {
            if (map.getSourceType() == RSMap.MapType.CSV) {
                return "Imports CSV files.";
            } else {
                return "Imports ODBC files.";
            }
        } else {
            return "Imports CSV or ODBC files.";
        }
    }

    @Override
    public boolean isBuiltIn() {
        return true;
    }


    public OrderMapImportModule(OrderMap map) {
        this.map = map;
    }

    @Override
    public String getDebugName() {
        return "OrderMap Importer Module V" + getVersion();
    }

    @Override
    public boolean hasImporterFunctionality() {
        return true;
    }

    public boolean hasMenu() {
        return false;
    }

    public JMenu getMenu() {
        return null;
    }

    @Override
    public boolean hasImporterComboLine() {
        return true;
    }

    @Override
    public String getParserComboLine() {
        // The bracketed prefix shows the source type in the combo line, and toString reuses this
        // text.
        if (map.getSourceType()== RSMap.MapType.CSV) {
            return "[CSV] " + map.getName();
        }
        return "[ODBC] " + map.getName();
    }

    @Override
    public String toString() {
        return getParserComboLine();
    }

    @Override
    public OrderImporter getOrderImporter() {
        // A new parser is built on each call and bound to this module's map.
        if (map.getSourceType() == RSMap.MapType.CSV) {
            return new CSVMapParser(map);
        }
        return new OdbcMapParser(map);
    }

    @Override
    public FileFilter getAutoFileFilter() {
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                  String filename = file.getName();
                  // The length check keeps substring in range. For example, "orders.CSV" (10
                  // chars) gives substring(6) ".CSV", which is accepted ignoring case, while "csv"
                  // (3 chars) is rejected.
                  return filename.length() > 3 && filename.substring(filename.length() - 4).equalsIgnoreCase(".csv");
              }
          };
          return fileFilter;
    }

}
