/*
 * Tests that table objects are stored field by field through class serializers and built again
 * from their columns. One test builds a table from an annotated class with Location, JSONObject
 * and ItemStack fields, inserts four rows and reads each field back through the serializer for its
 * type. The other registers a serializer for a plain class and sends it through a second table the
 * same way. The read helper gathers a field's columns by the names getPattern gives, so a
 * serializer's pattern must match the column names in the table.
 */
package de.pelrarix.spidermysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;
import de.pelrarix.spidermysql.customclasses.builder.ExcludeField;
import de.pelrarix.spidermysql.customclasses.builder.MySQLClass;
import de.pelrarix.spidermysql.customclasses.builder.Primary;
import de.pelrarix.spidermysql.customclasses.builder.TableBuilder;
import de.pelrarix.spidermysql.customclasses.table.ClassSerializer;
import de.pelrarix.spidermysql.customclasses.table.RecordResult;
import de.pelrarix.spidermysql.customclasses.table.TableClass;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
import org.junit.jupiter.api.Test;

class SerializerTest {

	/**
	 * TableBuilder.addFieldsOfClass turns these fields into columns, with id as the primary key;
	 * the reads below leave out item_data for the item field, while serializeObject still writes
	 * it.
	 */
	@MySQLClass
	static class Kit {
		@Primary
		private int id;
		private Location spot;
		private JSONObject data;
		@ExcludeField(fields = {"item_data"})
		private ItemStack item;

		Kit(int id, Location spot, JSONObject data, ItemStack item) {
			this.id = id;
			this.spot = spot;
			this.data = data;
			this.item = item;
		}
	}

	/**
	 * Has no serializer of its own; callersOwnSerializerRoundTrips registers one before it builds
	 * the Wallet table.
	 */
	static class Money {
		int cents;
		String currency;
	}

	/**
	 * The money field becomes the columns its registered serializer names (money_cents and
	 * money_currency); id is always 1, so one row is written.
	 */
	@MySQLClass
	static class Wallet {
		@Primary
		private int id = 1;
		private Money money;
	}

	/**
	 * Makes the object of a row again from the columns of its field, as the serializer names them.
	 */
	static <T> T read(RecordResult rows, int row, Class<T> type, String field, String... excluded) {
		// getPattern(field) gives the serializer's column names for that field, for example
		// money_cents and money_currency for "money".
		ClassSerializer<?> serializer = ClassSerializer.getSerializer(type);
		HashMap<String, Object> columns = new HashMap<>();
		for (String column : serializer.getPattern(field).keySet()) {
			// Skipping excluded names means a column such as item_data, which the reads here leave
			// out, is never looked up in the rows.
			if (!Arrays.asList(excluded).contains(column)) {
				// getObject gives one column's values across all rows, and the index picks this
				// row's value.
				columns.put(column, rows.getObject(column)[row]);
			}
		}
		// The serializer is typed with a wildcard, so its result is cast and checked against type.
		return type.cast(serializer.deserialize(field, columns));
	}

	/**
	 * Builds the expected Kit for an id; JSONObject is used as a raw map, hence the unchecked
	 * warning.
	 */
	@SuppressWarnings("unchecked")
	static Kit kit(int id, ItemStack item) {
		// Reading SERVER first runs TestServer's static start, which sets the Bukkit server that
		// Bukkit.getWorld below needs.
		TestServer.SERVER.getPlugins();
		Location spot = new Location(Bukkit.getWorld("world_nether"), 1.5, 64, -3.25);
		spot.setYaw(90);
		spot.setPitch(12.5f);
		JSONObject data = new JSONObject();
		data.put("kit", id);
		// The name holds a comma and a space, for example "starter, 2", and must survive the round
		// trip.
		data.put("name", "starter, " + id);
		return new Kit(id, spot, data, item);
	}

	/**
	 * Items are compared by these parts and not by equals; an empty string fills the book and
	 * potion places for other items, so lists still line up by position.
	 */
	static List<Object> describe(ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		return Arrays.asList(item.getType(), item.getAmount(), meta.getDisplayName(), meta.getLore(), meta.getEnchants(), meta.getItemFlags(),
				meta instanceof EnchantmentStorageMeta ? ((EnchantmentStorageMeta) meta).getStoredEnchants() : "",
				meta instanceof PotionMeta ? ((PotionMeta) meta).getBasePotionData().getType() + " " + ((PotionMeta) meta).getBasePotionData().isExtended() : "");
	}

	@Test
	void defaultSerializersRoundTripThroughTheTable() {
		ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
		ItemMeta swordMeta = sword.getItemMeta();
		swordMeta.setDisplayName("\u00a76Blade");
		swordMeta.setLore(Arrays.asList("one", "two"));
		swordMeta.addEnchant(Enchantment.DAMAGE_ALL, 2, true);
		swordMeta.addEnchant(Enchantment.DURABILITY, 3, true);
		swordMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		sword.setItemMeta(swordMeta);
		ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
		EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) book.getItemMeta();
		bookMeta.addStoredEnchant(Enchantment.FIRE_ASPECT, 1, true);
		book.setItemMeta(bookMeta);
		ItemStack potion = new ItemStack(Material.POTION);
		PotionMeta potionMeta = (PotionMeta) potion.getItemMeta();
		// Speed, extended, not upgraded; describe compares the type and the extended flag.
		potionMeta.setBasePotionData(new PotionData(PotionType.SPEED, true, false));
		potion.setItemMeta(potionMeta);
		// The list index is also the kit id and the row index used in the reads below.
		List<ItemStack> items = Arrays.asList(new ItemStack(Material.STONE, 32), sword, book, potion);

		TestServer.sql("DROP TABLE IF EXISTS t_kit");
		new TableBuilder("t_kit").addFieldsOfClass(Kit.class).build();
		TableClass table = new TableClass("t_kit");
		for (int i = 0; i < items.size(); i++) {
			table.insert(kit(i, items.get(i)));
		}
		RecordResult rows = table.get();
		assertEquals(4, rows.getSize());
		// Row 2 is the book, which has no display name, so its item_displayname column is expected
		// to be null.
		assertNull(rows.getObject("item_displayname")[2]);
		for (int i = 0; i < items.size(); i++) {
			Location spot = read(rows, i, Location.class, "spot");
			// y goes in as 64 and is expected back as 64.0, yaw as 90f and pitch as 12.5f.
			assertEquals(Arrays.asList("world_nether", 1.5, 64.0, -3.25, 90f, 12.5f), Arrays.asList(spot.getWorld().getName(), spot.getX(), spot.getY(), spot.getZ(), spot.getYaw(), spot.getPitch()));
			// kit(i, null) builds the same JSON data again as the expected value.
			assertEquals(kit(i, null).data.toJSONString(), read(rows, i, JSONObject.class, "data").toJSONString());
			assertEquals(describe(items.get(i)), describe(read(rows, i, ItemStack.class, "item", "item_data")));
		}
		// The book's stored enchantments must come back exactly as the single Fire Aspect level 1.
		assertEquals(Collections.singletonMap(Enchantment.FIRE_ASPECT, 1), ((EnchantmentStorageMeta) read(rows, 2, ItemStack.class, "item", "item_data").getItemMeta()).getStoredEnchants());
		ItemStack worn = new ItemStack(Material.DIAMOND_SWORD);
		worn.setDurability((short) 200);
		// Calling serializeObject directly shows the durability, 200 here, is put under item_data
		// as a short.
		assertEquals((short) 200, ClassSerializer.getSerializer(ItemStack.class).serializeObject("item", worn).get("item_data"));
	}

	@Test
	void callersOwnSerializerRoundTrips() {
		// Must be registered before the TableBuilder call below, which needs the pattern to make
		// the money columns.
		ClassSerializer.addClassSerializer(Money.class, new ClassSerializer<Money>() {
			@Override
			public HashMap<String, Object> serialize(String fieldName, Money money) {
				HashMap<String, Object> ret = new HashMap<>();
				ret.put(fieldName + "_cents", money.cents);
				ret.put(fieldName + "_currency", money.currency);
				return ret;
			}

			@Override
			public HashMap<String, Class<?>> getPattern(String fieldName) {
				HashMap<String, Class<?>> ret = new HashMap<>();
				ret.put(fieldName + "_cents", int.class);
				// The String column is expected to be created as varchar(50), as checked after the
				// build.
				ret.put(fieldName + "_currency", String.class);
				return ret;
			}

			@Override
			public Money deserialize(String fieldName, HashMap<String, Object> columns) {
				Money money = new Money();
				// The value is parsed from its text, so any number type the row returns for
				// money_cents works.
				money.cents = Integer.parseInt(columns.get(fieldName + "_cents").toString());
				money.currency = columns.get(fieldName + "_currency").toString();
				return money;
			}
		});
		TestServer.sql("DROP TABLE IF EXISTS t_wallet");
		new TableBuilder("t_wallet").addFieldsOfClass(Wallet.class).build();
		assertEquals("varchar(50)", new RecordResult(ConnectionManager.resultStatement("SHOW COLUMNS FROM t_wallet LIKE 'money_currency'")).getFirstString("Type"));
		Wallet wallet = new Wallet();
		wallet.money = new Money();
		wallet.money.cents = 250;
		wallet.money.currency = "EUR";
		new TableClass("t_wallet").insert(wallet);
		Money read = read(new TableClass("t_wallet").get(), 0, Money.class, "money");
		assertEquals("250 EUR", read.cents + " " + read.currency);
	}
}
