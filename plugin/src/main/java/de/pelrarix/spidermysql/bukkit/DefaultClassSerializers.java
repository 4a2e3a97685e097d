/*
 * Registers ClassSerializer implementations for Location, JSONObject and ItemStack, each turning
 * one object field into named columns and back. Every column name is the field name plus a suffix,
 * so serialize, getPattern and deserialize must agree on the suffixes and on the text formats
 * stored inside the columns. Main calls loadDefaultClassSerializers once while the plugin is
 * enabled.
 */
package de.pelrarix.spidermysql.bukkit;

import de.pelrarix.spidermysql.customclasses.table.ClassSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DefaultClassSerializers {

	@SuppressWarnings("deprecation")
	public static void loadDefaultClassSerializers() {
		// Splits a Location across six columns: the coordinates, the two view angles and the world
		// name.
		ClassSerializer.addClassSerializer(Location.class, new ClassSerializer<Location>() {
			
			@Override
			public HashMap<String, Object> serialize(String fieldName, Location loc) {
				HashMap<String, Object> ret = new HashMap<>();
				ret.put(fieldName + "_x", loc.getX());
				ret.put(fieldName + "_y", loc.getY());
				ret.put(fieldName + "_z", loc.getZ());
				ret.put(fieldName + "_yaw", loc.getYaw());
				ret.put(fieldName + "_pitch", loc.getPitch());
				// The world is stored by name, so reading the row back depends on a world of that
				// name being loaded.
				ret.put(fieldName + "_world", loc.getWorld().getName());
				return ret;
			}
			
			// The column names and types here must match the keys written by serialize above.
			@Override
			public HashMap<String, Class<?>> getPattern(String fieldName) {
				HashMap<String, Class<?>> ret = new HashMap<>();
				ret.put(fieldName + "_x", double.class);
				ret.put(fieldName + "_y", double.class);
				ret.put(fieldName + "_z", double.class);
				ret.put(fieldName + "_yaw", float.class);
				ret.put(fieldName + "_pitch", float.class);
				ret.put(fieldName + "_world", String.class);
				return ret;
			}
			
			@Override
			public Location deserialize(String fieldName, HashMap<String, Object> columns) {
				// Values are read through toString() and then parsed, so a column can hold either
				// a number or its text. Bukkit.getWorld returns null when no world of that name is
				// loaded.
				Location loc = new Location(Bukkit.getWorld(columns.get(fieldName + "_world").toString()), Double.parseDouble(columns.get(fieldName + "_x").toString()), Double.parseDouble(columns.get(fieldName + "_y").toString()), Double.parseDouble(columns.get(fieldName + "_z").toString()));
				// Pitch and yaw are optional when reading; when absent they keep the constructor's
				// default of 0.
				if(columns.containsKey(fieldName + "_pitch"))
					loc.setPitch(Float.parseFloat(columns.get(fieldName + "_pitch").toString()));
				if(columns.containsKey(fieldName + "_yaw"))
					loc.setYaw(Float.parseFloat(columns.get(fieldName + "_yaw").toString()));
				return loc;
			}
		});
		
		// Stores a JSONObject as its JSON text in a single column named exactly after the field.
		ClassSerializer.addClassSerializer(JSONObject.class, new ClassSerializer<JSONObject>() {
			@Override
			public HashMap<String, Object> serialize(String fieldName, JSONObject object) {
				HashMap<String, Object> ret = new HashMap<>();
				ret.put(fieldName, object.toJSONString());
				return ret;
			}
			
			@Override
			public HashMap<String, Class<?>> getPattern(String fieldName) {
				HashMap<String, Class<?>> ret = new HashMap<>();
				ret.put(fieldName, String.class);
				return ret;
			}
			
			@Override
			public JSONObject deserialize(String fieldName, HashMap<String, Object> columns) {
				try {
					// Malformed JSON text yields null instead of an exception.
					return (JSONObject) new JSONParser().parse(columns.get(fieldName).toString());
				} catch (ParseException e) {
					return null;
				}
			}
		});
		
		// Stores an ItemStack as material, amount and durability, plus five meta columns holding
		// display name, lore, enchantments, flags and base potion.
		ClassSerializer.addClassSerializer(ItemStack.class, new ClassSerializer<ItemStack>() {
			@SuppressWarnings("unchecked")
			@Override
			public HashMap<String, Object> serialize(String fieldName, ItemStack is) {
				HashMap<String, Object> ret = new HashMap<>();
				// The material is stored by enum name and read back with Material.valueOf, which
				// throws for an unknown name.
				ret.put(fieldName + "_material", is.getType().name());
				ret.put(fieldName + "_amount", is.getAmount());
				ret.put(fieldName + "_data", is.getDurability());
				// Without item meta, only the three base columns are written, even though
				// getPattern declares eight.
				if(is.hasItemMeta()) {
					ItemMeta im = is.getItemMeta();
					// Section signs become '&' so the text can be stored; deserialize turns '&'
					// codes back with translateAlternateColorCodes.
					ret.put(fieldName + "_displayname", im.hasDisplayName() ? im.getDisplayName().replace("§", "&") : null);
					String lore = null;
					if(im.hasLore()) {
						lore = "";
						for(int i = 0; i < im.getLore().size(); i++) {
							// The Java literal "\\n" is a backslash followed by n, not a newline.
							// Lore lines ["§aA", "B"] become &aA\nB with a literal backslash.
							lore += i == 0 ? im.getLore().get(i).replace("§", "&") : "\\n" + im.getLore().get(i).replace("§", "&");
						}
					}
					ret.put(fieldName + "_lore", lore);
					String ench = null;
					
					if(im.hasEnchants() || im instanceof EnchantmentStorageMeta && ((EnchantmentStorageMeta) im).hasStoredEnchants()) {
						ench = "";
						// Enchanted books keep theirs in EnchantmentStorageMeta. Both branches
						// write NAME:level entries joined by ',', e.g. two entries give "X:2,Y:1",
						// since ';' separates the columns of a row's value list.
						if(is.getType() == Material.ENCHANTED_BOOK) {
							EnchantmentStorageMeta esm = ((EnchantmentStorageMeta) im);
							for(int i = 0; i < esm.getStoredEnchants().size(); i++) {
								// Each pass converts the whole entry set to an array and takes
								// element i, so the output follows that map's iteration order.
								Map.Entry<Enchantment, Integer> entry = (Map.Entry<Enchantment, Integer>) esm.getStoredEnchants().entrySet().toArray()[i];
								ench += i == 0 ? entry.getKey().getName() + ":" + entry.getValue() : "," + entry.getKey().getName() + ":" + entry.getValue();
							}
						} else {
							for(int i = 0; i < im.getEnchants().size(); i++) {
								Map.Entry<Enchantment, Integer> entry = (Map.Entry<Enchantment, Integer>) im.getEnchants().entrySet().toArray()[i];
								ench += i == 0 ? entry.getKey().getName() + ":" + entry.getValue() : "," + entry.getKey().getName() + ":" + entry.getValue();
							}
						}
					}
					// Null when the item has no enchantments, which deserialize skips.
					ret.put(fieldName + "_enchantments", ench);
					String flags = null;
					
					// Flags are only written when at least one is set; otherwise the column stays
					// null.
					if(!im.getItemFlags().isEmpty()) {
						flags = "";
						for(int i = 0; i < im.getItemFlags().size(); i++) {
							// Flags by enum name joined by ',', read back with ItemFlag.valueOf.
							flags += i == 0 ? ((ItemFlag) im.getItemFlags().toArray()[i]).name() : "," + ((ItemFlag) im.getItemFlags().toArray()[i]).name();
						}
					}
					ret.put(fieldName + "_flags", flags);
					String potioneffects = null;
					
					// Only potion metas fill this column; every other item stores null.
					if(im instanceof PotionMeta) {
						PotionMeta pm = (PotionMeta)im;
						// Base potion as TYPE,extended,upgraded, e.g. "SPEED,true,false". Read
						// needs all three parts.
						potioneffects = pm.getBasePotionData().getType().name() + "," + pm.getBasePotionData().isExtended() + "," + pm.getBasePotionData().isUpgraded();
					}
					ret.put(fieldName + "_potioneffects", potioneffects);
				}
				return ret;
			}
			
			// All eight columns are declared, including the meta columns that serialize may leave
			// out.
			@Override
			public HashMap<String, Class<?>> getPattern(String fieldName) {
				HashMap<String, Class<?>> ret = new HashMap<>();
				ret.put(fieldName + "_material", String.class);
				ret.put(fieldName + "_amount", int.class);
				ret.put(fieldName + "_data", int.class);
				ret.put(fieldName + "_displayname", String.class);
				ret.put(fieldName + "_lore", String.class);
				ret.put(fieldName + "_enchantments", String.class);
				ret.put(fieldName + "_potioneffects", String.class);
				ret.put(fieldName + "_flags", String.class);
				return ret;
			}
			
			@Override
			public ItemStack deserialize(String fieldName, HashMap<String, Object> columns) {
				ItemStack is = new ItemStack(Material.valueOf(columns.get(fieldName + "_material").toString()));
				// A missing amount column defaults to 1, and a missing data column defaults to 0
				// durability.
				int amount = columns.containsKey(fieldName + "_amount") ? Integer.parseInt(columns.get(fieldName + "_amount").toString()) : 1;
				is.setAmount(amount);
				short data = columns.containsKey(fieldName + "_data") ? Short.parseShort(columns.get(fieldName + "_data").toString()) : 0;
				is.setDurability(data);
				// getItemMeta hands back a copy, so every change below only takes effect through
				// setItemMeta at the end.
				ItemMeta im = is.getItemMeta();
				String displayname = columns.get(fieldName + "_displayname") != null ? ChatColor.translateAlternateColorCodes('&', columns.get(fieldName + "_displayname").toString()) : null;
				// An absent or null displayname column sets null, meaning no custom name.
				im.setDisplayName(displayname);
				
				if(columns.containsKey(fieldName + "_lore")) {
					if(columns.get(fieldName + "_lore") != null) {
						List<String> lore = new ArrayList<>();
						// The regex "\\\\n" matches a literal backslash followed by n, mirroring
						// how serialize joined the lines.
						for(String loreL : columns.get(fieldName + "_lore").toString().split("\\\\n")) {
							// Blank or whitespace-only pieces are dropped, so an empty lore string
							// restores no lines.
							if(!loreL.matches("^(\\s)*$"))
								lore.add(ChatColor.translateAlternateColorCodes('&', loreL));
						}
						im.setLore(lore);
					}
				}
				
				if(columns.containsKey(fieldName + "_enchantments")) {
					if(columns.get(fieldName + "_enchantments") != null) {
						// Each piece is NAME:level, looked up with Enchantment.getByName.
						// addEnchant's true flag lets levels exceed the normal maximum.
						for(String enchString : columns.get(fieldName + "_enchantments").toString().split(",")) {
							Enchantment ench = Enchantment.getByName(enchString.split(":")[0]);
							int level = Integer.parseInt(enchString.split(":")[1]);
							// Enchanted books get stored enchantments to match how serialize read
							// them.
							if(is.getType() == Material.ENCHANTED_BOOK)
								((EnchantmentStorageMeta) im).addStoredEnchant(ench, level, true);
							else
								im.addEnchant(ench, level, true);
						}
					}
				}
				
				if(columns.containsKey(fieldName + "_flags")) {
					if(columns.get(fieldName + "_flags") != null) {
						// Names must match ItemFlag enum constants exactly, or valueOf throws.
						for(String flagString : columns.get(fieldName + "_flags").toString().split(",")) {
							im.addItemFlags(ItemFlag.valueOf(flagString));
						}
					}
				}
				
				// The cast to PotionMeta assumes the material yields potion meta, which holds for
				// rows that serialize wrote.
				if(columns.containsKey(fieldName + "_potioneffects")) {
					if(columns.get(fieldName + "_potioneffects") != null) {
						String potioneffect = columns.get(fieldName + "_potioneffects").toString();
						((PotionMeta) im).setBasePotionData(new PotionData(PotionType.valueOf(potioneffect.split(",")[0]), Boolean.parseBoolean(potioneffect.split(",")[1]), Boolean.parseBoolean(potioneffect.split(",")[2])));
					}
				}
				
				is.setItemMeta(im);
				return is;
			}
		});
		
	}

}
