/*
 * Builds one command with several names and hangs its subcommands on it. "check" compares
 * registered table classes with their database counterparts and prints the differences section by
 * section. The "patcher.*" subcommands look up table patchers in PatcherRegistry. "patcher.load"
 * stores the patcher it finds in the field loadedPatcher, and "patcher.set", "patcher.addalter"
 * and "patch" then work on that stored patcher. So load has to run before any of those three, or
 * they stop with "No patcher loaded".
 */
package de.pelrarix.spidermysql.bukkit.commands;

import de.pelrarix.bettercommands.customclasses.BetterCommand;
import de.pelrarix.bettercommands.customclasses.SubCommand;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterSet;
import de.pelrarix.bettercommands.customclasses.parameter.ParameterType;
import de.pelrarix.spidermysql.bukkit.Main;
import de.pelrarix.spidermysql.customclasses.builder.ForeignKey;
import de.pelrarix.spidermysql.customclasses.builder.Key;
import de.pelrarix.spidermysql.customclasses.registry.TableInformation;
import de.pelrarix.spidermysql.customclasses.registry.TableRegistry;
import de.pelrarix.spidermysql.customclasses.registry.comparison.ComparisonInformation;
import de.pelrarix.spidermysql.customclasses.registry.comparison.FieldComparison;
import de.pelrarix.spidermysql.customclasses.registry.comparison.ForeignKeyComparison;
import de.pelrarix.spidermysql.customclasses.registry.comparison.KeyComparison;
import de.pelrarix.spidermysql.customclasses.registry.comparison.SingleComparison;
import de.pelrarix.spidermysql.customclasses.registry.patcher.PatcherRegistry;
import de.pelrarix.spidermysql.customclasses.registry.patcher.PatcherValue;
import de.pelrarix.spidermysql.customclasses.registry.patcher.TablePatcher;
import de.pelrarix.spidermysql.customclasses.table.MySQLField;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * Command for managing spiderMySQL
 */
public class SpiderMySQLCommand extends BetterCommand {

    /**
     * Starts null and is assigned only by patcher.load. It is read by patcher.set,
     * patcher.addalter and patch. It is one field on the command object, so everyone running this
     * command shares it. A later load by any sender replaces the patcher that another sender has
     * configured.
     */
    private TablePatcher loadedPatcher;

    /**
     * Registers the command under "spidermysql", with "sql", "smysql" and "spidersql" as the
     * further names passed to the super constructor.
     */
    public SpiderMySQLCommand() {
        super(Main.getInstance(),
                "spidermysql",
                "sql",
                "smysql",
                "spidersql");
        // The help subcommand, root permission and description are set before any subcommand is
        // registered below.
        this.registerHelpSubCommand();
        this.setRootPermission("spidermysql");
        this.setDescription("SpiderMySQL main command");

        // Reports differences between the RAM definition and the database. Handing a table to a
        // patcher is left to the separate patch subcommand.
        this.registerSubCommand(new SubCommand(this, "check") {
            @Override
            public void register() {
                // The table name is optional. Without it the check runs over every registered RAM
                // table.
                this.addParameter("table", ParameterType.OPTIONAL);
                this.setHelpMessage("Command to check differences in the registered table class and its database counterpart");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                if(parameterSet.isSet("table")) {
                    // The given name is wrapped in a new TableClass. checkTable still refuses it
                    // if no table of that name is registered.
                    checkTable(sender, new TableClass(parameterSet.getParameter("table").asString()));
                } else {
                    // With an empty registry only the failure line is sent and no table is
                    // checked.
                    if(TableRegistry.getRegisteredRamTables().isEmpty()) {
                        sendMessage(sender, this.getFailedColor() + "There are no tables to check");
                        return;
                    }
                    // Tables are checked one after another, in the order the registry returns
                    // them. Each table gets its own block, which starts with the separator that
                    // checkTable prints.
                    for(TableInformation table : TableRegistry.getRegisteredRamTables()) {
                        checkTable(sender, table.getTableClass());
                    }
                }
            }

            // Prints a separator and a header, then three sections in a fixed order: fields, keys,
            // foreign keys. Each section either lists its differences or prints one success line.
            // It returns early, printing only one line, if the table is not registered or the
            // comparison finds no differences at all.
            private void checkTable(CommandSender sender, TableClass table) {
                // On this path the sender gets only this one line, with no separator or header. In
                // the single-table case this is where an unknown name ends up.
                if(!TableRegistry.isRegistered(table.getTableName())) {
                    sender.sendMessage(this.getFailedColor() + "Table not found");
                    return;
                }
                // The comparison is done once per call, and all three sections read from this
                // single result.
                ComparisonInformation comp = table.compare();
                // The line of 20 "=" characters opens each table's block, so the blocks stay apart
                // when the loop above checks several tables.
                this.sendMessage(sender, this.getMinorColor() + this.repeatString("=", 20));
                sender.sendMessage(this.getNormalColor() + "Checking table " + this.getHighlightColor() + table.getTableName() + this.getNormalColor() + "...");
                if(!comp.hasDifferences()) {
                    sender.sendMessage(this.getSuccessColor() + "No differences found.");
                    return;
                }
                // Example: fields and keys match, but one foreign key exists only in RAM. The
                // output after the header is this line, then "No field differences were found",
                // "No key differences were found", "Foreign key differences:" and one "was not
                // found in the database" line.
                sender.sendMessage(this.getNormalColor() + "There are the following differences:");
                FieldComparison fComp = comp.getFieldComparison();
                if(fComp.hasDifferences()) {
                    sender.sendMessage(this.getFailedColor() + "Field differences:");
                    // Lines come out in the iteration order of the map returned by getDifferences.
                    // Only entries in that map are printed, so unchanged fields never appear.
                    for(Map.Entry<String, SingleComparison<MySQLField>> field : fComp.getDifferences().entrySet()) {
                        // Each entry falls into one of three cases: only in RAM, only in the
                        // database, or neither of those two. The last branch reads both values and
                        // prints them side by side.
                        if(field.getValue().isInRam() && !field.getValue().isInDatabase()) {
                            sender.sendMessage(this.getNormalColor() + "Field " + this.getHighlightColor() + field.getKey() + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "database");
                        } else if(!field.getValue().isInRam() && field.getValue().isInDatabase()) {
                            sender.sendMessage(this.getNormalColor() + "Field " + this.getHighlightColor() + field.getKey() + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "RAM");
                        } else {
                            // Both sides are printed with toString, so this line shows whatever
                            // MySQLField renders.
                            sender.sendMessage(this.getNormalColor() + "RAM: " + this.getHighlightColor() + field.getValue().getRamValue().toString() + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + field.getValue().getDatabaseValue().toString());
                        }
                    }
                } else {
                    // Sections are independent. A success line here does not stop the key and
                    // foreign key sections that follow from listing their own differences.
                    sender.sendMessage(this.getSuccessColor() + "No field differences were found");
                }
                // Keys use the same three cases as fields. An entry present on both sides is
                // broken into separate type and column checks instead of one toString line.
                KeyComparison kComp = comp.getKeyComparison();
                if(kComp.hasDifferences()) {
                    sender.sendMessage(this.getFailedColor() + "Key differences:");
                    for(Map.Entry<String, SingleComparison<Key>> key : kComp.getDifferences().entrySet()) {
                        // An empty key name stands for the primary key
                        if(key.getValue().isInRam() && !key.getValue().isInDatabase()) {
                            // Trace of the label: an empty name gives "The Primary key was not
                            // found in the database", and a key named idx gives "The Key idx was
                            // not found in the database". The same label is built again in the RAM
                            // branch below.
                            sender.sendMessage(this.getNormalColor() + "The " + (key.getKey().equals("") ? this.getHighlightColor() + "Primary key" : this.getNormalColor() + "Key " + this.getHighlightColor() + key.getKey()) + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "database");
                        } else if(!key.getValue().isInRam() && key.getValue().isInDatabase()) {
                            sender.sendMessage(this.getNormalColor() + "The " + (key.getKey().equals("") ? this.getHighlightColor() + "Primary key" : this.getNormalColor() + "Key " + this.getHighlightColor() + key.getKey()) + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "RAM");
                        } else {
                            // In this branch the key exists on both sides. Type and columns are
                            // checked independently, so one key can print two lines. It prints
                            // none if neither check differs.
                            Key ram  = key.getValue().getRamValue();
                            // Both values are non-null here only in the sense that this is the
                            // branch for entries present on both sides. The two branches above
                            // catch the entries that exist on just one side.
                            Key data = key.getValue().getDatabaseValue();
                            // Key types are printed with name(), so they are enum constants, and
                            // != compares the constants directly.
                            if(ram.getKeyType() != data.getKeyType()) {
                                // This label writes "key" in lower case for named keys, unlike the
                                // "Key" used in the not-found lines. Example: "Key type mismatch
                                // for the key idx | RAM: <ram type> -> Database: <database type>".
                                sender.sendMessage(this.getNormalColor() + "Key type mismatch for the " + (key.getKey().equals("") ? this.getHighlightColor() + "Primary key" : "key " + this.getHighlightColor() + key.getKey()) + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + ram.getKeyType().name() + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + data.getKeyType().name());
                            }
                            // Arrays.equals is order-sensitive, so the same columns in a different
                            // order count as a mismatch.
                            if(!Arrays.equals(ram.getColumns(), data.getColumns())) {
                                // String.join shows the order difference. RAM columns {"id",
                                // "name"} against database {"name", "id"} print "RAM: id, name ->
                                // Database: name, id".
                                sender.sendMessage(this.getNormalColor() + "Key reference mismatch for the " + (key.getKey().equals("") ? this.getHighlightColor() + "Primary key" : "key " + this.getHighlightColor() + key.getKey()) + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + String.join(", ", ram.getColumns()) + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + String.join(", ", data.getColumns()));
                            }
                        }
                    }
                } else {
                    sender.sendMessage(this.getSuccessColor() + "No key differences were found");
                }
                // Foreign keys get no special label for an empty name. The map key is printed as
                // it is in every line of this section.
                ForeignKeyComparison fkComp = comp.getForeignKeyComparison();
                if(fkComp.hasDifferences()) {
                    sender.sendMessage(this.getFailedColor() + "Foreign key differences:");
                    for(Map.Entry<String, SingleComparison<ForeignKey>> fKey : fkComp.getDifferences().entrySet()) {
                        if(fKey.getValue().isInRam() && !fKey.getValue().isInDatabase()) {
                            sender.sendMessage(this.getNormalColor() + "Foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "database");
                        } else if(!fKey.getValue().isInRam() && fKey.getValue().isInDatabase()) {
                            sender.sendMessage(this.getNormalColor() + "Foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " was not found in the " + this.getHighlightColor() + "RAM");
                        } else {
                            // The five checks below are independent. One foreign key may print
                            // anywhere from zero to five mismatch lines.
                            ForeignKey ram  = fKey.getValue().getRamValue();
                            ForeignKey data = fKey.getValue().getDatabaseValue();
                            // The reference table names are compared with equals, so two names
                            // that differ only in letter case are reported as a mismatch.
                            if(!ram.getRefrenceTable().equals(data.getRefrenceTable())) {
                                sender.sendMessage(this.getNormalColor() + "Reference table mismatch for foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + ram.getRefrenceTable() + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + data.getRefrenceTable());
                            }
                            // Column arrays are compared in order, so a reordered column list is
                            // reported as a mismatch.
                            if(!Arrays.equals(ram.getReferenceColumns(), data.getReferenceColumns())) {
                                // Example: reference columns {"a", "b"} in RAM and {"a"} in the
                                // database print "RAM: a, b -> Database: a".
                                sender.sendMessage(this.getNormalColor() + "Reference columns mismatch for foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + String.join(", ", ram.getReferenceColumns()) + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + String.join(", ", data.getReferenceColumns()));
                            }
                            // Target columns are compared in order as well.
                            if(!Arrays.equals(ram.getTargetColumns(), data.getTargetColumns())) {
                                sender.sendMessage(this.getNormalColor() + "Target columns mismatch for foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + String.join(", ", ram.getTargetColumns()) + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + String.join(", ", data.getTargetColumns()));
                            }
                            // The update and delete actions are compared with != and printed by
                            // name().
                            if(ram.getOnUpdate() != data.getOnUpdate()) {
                                sender.sendMessage(this.getNormalColor() + "On update action mismatch for foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + ram.getOnUpdate().name() + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + data.getOnUpdate().name());
                            }
                            // This check runs whatever the update check found. A foreign key whose
                            // update and delete actions both differ prints two separate lines.
                            if(ram.getOnDelete() != data.getOnDelete()) {
                                sender.sendMessage(this.getNormalColor() + "On delete action mismatch for foreign key " + this.getHighlightColor() + fKey.getKey() + this.getNormalColor() + " | RAM: " + this.getHighlightColor() + ram.getOnDelete().name() + this.getNormalColor() + " -> Database: " + this.getHighlightColor() + data.getOnDelete().name());
                            }
                        }
                    }
                } else {
                    // This is the last section, so after this line checkTable returns to its
                    // caller, which either ends or moves on to the next table.
                    sender.sendMessage(this.getSuccessColor() + "No foreign key differences were found");
                }
            }
        });

        // Lists every registered patcher by name. An empty registry yields only the failure line.
        registerSubCommand(new SubCommand(this, "patcher.list") {
            // No parameters are registered, so the subcommand lists the whole registry every time
            // it runs.
            @Override
            public void register() {
                this.setHelpMessage("Shows all registered table patchers");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                if(PatcherRegistry.getPatcherList().isEmpty()) {
                    sendMessage(sender, this.getFailedColor() + "There are not patcher available");
                    return;
                }
                sender.sendMessage(this.getNormalColor() + "There are the following patcher available:");
                // Only names are listed here. patcher.info prints the description and the options
                // of a single patcher.
                for(TablePatcher patcher : PatcherRegistry.getPatcherList()) {
                    sender.sendMessage(this.getNormalColor() + "Patcher " + this.getHighlightColor() + patcher.getName() + this.getNormalColor());
                }
            }
        });

        // The patcher name is read from the parameter called "test". Unlike patcher.load, this
        // lookup does not change loadedPatcher.
        registerSubCommand(new SubCommand(this, "patcher.info") {
            @Override
            public void register() {
                this.addParameter("test", ParameterType.CONSTRAINT);
                this.setHelpMessage("Shows information about a table patcher");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                // A lookup that finds nothing yields null. This is checked before any field of the
                // patcher is read.
                TablePatcher patcher = PatcherRegistry.getPatcher(parameterSet.getParameter("test").asString());
                if(patcher == null) {
                    sendMessage(sender, this.getFailedColor() + "Patcher not found");
                    return;
                }
                sender.sendMessage(this.getNormalColor() + "Patcher " + this.getHighlightColor() + patcher.getName());
                sender.sendMessage(this.getNormalColor() + "Description: " + this.getHighlightColor() + patcher.getDescription());
                // Each option is printed as "Option <name> = <value>", with the value rendered by
                // asString, in the order getValueList returns them.
                for(PatcherValue value : patcher.getValueList()) {
                    sender.sendMessage(this.getNormalColor() + "Option " + this.getHighlightColor() + value.getName() + this.getNormalColor() + " = " + this.getHighlightColor() + value.asString());
                }
            }
        });

        // The loaded patcher is the one that set, addalter and patch work on.
        registerSubCommand(new SubCommand(this, "patcher.load") {
            @Override
            public void register() {
                this.addParameter("patcher", ParameterType.CONSTRAINT);
                this.setHelpMessage("Loads a table patcher for the next patcher commands");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                // The lookup is the same one patcher.info uses, but here the parameter is called
                // "patcher".
                TablePatcher patcher = PatcherRegistry.getPatcher(parameterSet.getParameter("patcher").asString());
                if(patcher == null) {
                    sendMessage(sender, this.getFailedColor() + "Patcher not found");
                    return;
                }
                // The assignment happens only after a successful lookup. An unknown name therefore
                // leaves any earlier loaded patcher in place.
                loadedPatcher = patcher;
                sender.sendMessage(this.getSuccessColor() + "Loaded patcher " + this.getHighlightColor() + patcher.getName());
            }
        });

        // The steps run in a fixed order: first check that a patcher is loaded, then check that it
        // accepts the option, and only then write the value.
        registerSubCommand(new SubCommand(this, "patcher.set") {
            @Override
            public void register() {
                this.addParameter("option", ParameterType.CONSTRAINT);
                this.addParameter("value", ParameterType.CONSTRAINT);
                this.setHelpMessage("Sets an option of the loaded table patcher");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                if(loadedPatcher == null) {
                    sendMessage(sender, this.getFailedColor() + "No patcher loaded");
                    return;
                }
                String option = parameterSet.getParameter("option").asString();
                // A rejected option returns before setValue, so the loaded patcher is left
                // unchanged.
                if(!loadedPatcher.isAccepting(option)) {
                    sendMessage(sender, this.getFailedColor() + "The patcher has no option " + option);
                    return;
                }
                // The value is passed on as a raw string. Any conversion or parsing of it happens
                // inside the patcher's setValue.
                loadedPatcher.setValue(option, parameterSet.getParameter("value").asString());
                sender.sendMessage(this.getSuccessColor() + "Option " + this.getHighlightColor() + option + this.getSuccessColor() + " set");
            }
        });

        registerSubCommand(new SubCommand(this, "patcher.addalter") {
            @Override
            public void register() {
                // The database name is registered first and the RAM name second. The call below
                // passes them to addAlter in that same order.
                this.addParameter("database", ParameterType.CONSTRAINT);
                this.addParameter("ram", ParameterType.CONSTRAINT);
                this.setHelpMessage("Tells the loaded table patcher that a database column is renamed in the RAM");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                if(loadedPatcher == null) {
                    sendMessage(sender, this.getFailedColor() + "No patcher loaded");
                    return;
                }
                // Neither name is looked up here. Whatever strings the sender typed are handed to
                // addAlter as they are.
                loadedPatcher.addAlter(parameterSet.getParameter("database").asString(), parameterSet.getParameter("ram").asString());
                sender.sendMessage(this.getSuccessColor() + "Alter added");
            }
        });

        // Applies the patcher chosen with patcher.load to one registered table. The options and
        // alters set before this call are whatever the loaded patcher holds at this point.
        registerSubCommand(new SubCommand(this, "patch") {
            @Override
            public void register() {
                this.addParameter("table", ParameterType.CONSTRAINT);
                this.setHelpMessage("Patches a registered table with the loaded table patcher");
            }

            @Override
            public void execute(CommandSender sender, ParameterSet parameterSet) {
                // The loaded patcher is checked before the table name. So "patch foo" with nothing
                // loaded reports "No patcher loaded", even when foo is not registered.
                if(loadedPatcher == null) {
                    sendMessage(sender, this.getFailedColor() + "No patcher loaded");
                    return;
                }
                String table = parameterSet.getParameter("table").asString();
                // The registry is checked by name, as in check, so only a registered table reaches
                // the patcher.
                if(!TableRegistry.isRegistered(table)) {
                    sendMessage(sender, this.getFailedColor() + "Table not found");
                    return;
                }
                // The table is passed as a new TableClass built from the name, and the boolean
                // that patch returns decides which of the two messages is sent.
                if(loadedPatcher.patch(new TableClass(table))) {
                    sender.sendMessage(this.getSuccessColor() + "Table " + this.getHighlightColor() + table + this.getSuccessColor() + " was patched");
                } else {
                    // The failure message is sent entirely in the failed color, with the table
                    // name left unhighlighted, unlike the success line above.
                    sendMessage(sender, this.getFailedColor() + "Table " + table + " could not be patched");
                }
            }
        });
    }
}
