package de.pelrarix.spidermysql.customclasses.registry.patcher;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.registry.TableInformation;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;
import de.pelrarix.spidermysql.customclasses.registry.comparison.ComparisonInformation;
import de.pelrarix.spidermysql.customclasses.registry.comparison.SingleComparison;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Registered as "default", with one option "soft" that defaults to true.
 */
public class DefaultPatcher extends TablePatcher {

	public DefaultPatcher() {
		super("default", "SpiderMySQL - Default patcher | Suitable for all patches");
		addValue(new PatcherValue("soft", true));
	}

	@Override
	public boolean patch(TableClass table) {
		// The option is read on every call, so a setValue takes effect on the next patch.
		boolean soft = this.getValue("soft").asBoolean();
		TableInformation ram = TableRegistry.getRamTable(table);
		TableInformation database = TableRegistry.getDatabaseTable(table);
		// Soft mode only adds fields, keys and foreign keys missing from the database. Anything
		// present only in the database, or differing, is left as it is.
		if (soft) {
			for (Entry<String, String> set : this.getAlter().entrySet()) {
				table.changeColumn(set.getKey(), ram.getMySQLField(set.getValue()));
			}
			// Compared after the renames, so a renamed column is not added again.
			ComparisonInformation com = table.compare();
			for (Entry<String, SingleComparison<MySQLField>> set : com.getFieldComparison().getDifferences().entrySet()) {
				if (!set.getValue().isInDatabase()) {
					// if we arrive this point, we know that the field is defined in ram but not the database
					table.addField(set.getValue().getRamValue());
				}
			}
			for (Entry<String, SingleComparison<Key>> set : com.getKeyComparison().getDifferences().entrySet()) {
				if (!set.getValue().isInDatabase()) {
					table.addKey(set.getValue().getRamValue());
				}
			}
			for (Entry<String, SingleComparison<ForeignKey>> set : com.getForeignKeyComparison().getDifferences().entrySet()) {
				if (!set.getValue().isInDatabase()) {
					table.addForeignKey(set.getValue().getRamValue());
				}
			}
			return true;
		} else {
			// Hard mode copies every row into memory, drops the table, rebuilds it from the
			// in-memory definition, then reinserts the rows.
			List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			RecordResult dataResult = table.get();
			for (int i = 0; i < dataResult.getSize(); i++) {
				HashMap<String, Object> add = new HashMap<String, Object>();
				// Columns named in alter are stored under their mapped name. Other columns are
				// kept only if the in-memory definition still has them, so data of removed columns
				// is discarded. For example, alter {"old" -> "new"} copies old's value as "new".
				for (MySQLField field : database.getFieldList()) {
					if (this.getAlter().containsKey(field.getFieldName())) {
						add.put(this.getAlter().get(field.getFieldName()), dataResult.getObject(field.getFieldName())[i]);
						continue;
					}
					if (ram.getMySQLField(field.getFieldName()) != null) {
						add.put(field.getFieldName(), dataResult.getObject(field.getFieldName())[i]);
					}
				}
				data.add(add);
			}
			
			// The drop must come after the copy above, since it discards the rows. Until every row
			// is back, the rows are kept in the table <name>_unpatched too, which a failure leaves.
			TableClass copy = new TableClass(table.getTableName() + "_unpatched", table.getDatabase());
			if (!ConnectionManager.preparedStatement("CREATE TABLE " + copy.getTarget() + " AS SELECT * FROM " + table.getTarget())) {
				return false;
			}
			table.drop();
			ram.rebuild();
			
			boolean restored = true;
			for (HashMap<String, Object> entry : data) {
				String columns = "";
				String marks = "";
				List<Object> values = new ArrayList<Object>();
				// Builds the column list and one ? per value for insert, the values going as
				// parameters. Keys the rebuilt table does not define and NULL values are left out.
				for (int i = 0; i < entry.size(); i++) {
					Entry<String, Object> set = (Entry<String, Object>) entry.entrySet().toArray()[i];
					String key = set.getKey();
					if (ram.getMySQLField(key) != null && set.getValue() != null) {
						columns += (columns.isEmpty() ? "`" + key + "`" : ", `" + key + "`");
						marks += (marks.isEmpty() ? "?" : ", ?");
						values.add(set.getValue());
					}
				}
				restored &= ConnectionManager.preparedStatement("INSERT INTO " + table.getTarget() + " (" + columns + ") VALUES (" + marks + ")", values.toArray());
			}
			if (restored) {
				copy.drop();
			}
			return restored;
		}
	}

}
