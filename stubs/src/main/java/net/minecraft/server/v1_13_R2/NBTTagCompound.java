// Stand-in for the server (see README.md): an NBT compound holding compounds and ints.
package net.minecraft.server.v1_13_R2;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	 * An absent key, or one of another type, gives a new empty compound.
	 */
	public NBTTagCompound getCompound(String key) {
		Object value = map.get(key);
		return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
	}

	/**
	 * Type 10 is a compound, 3 an int.
	 */
	public boolean hasKeyOfType(String key, int type) {
		Object value = map.get(key);
		// This stub tells apart only types 10 and 3; the server's compound also takes other type
		// ids, such as 99 for any number, which here gives false.
		return type == 10 ? value instanceof NBTTagCompound : type == 3 && value instanceof Integer;
	}

	public void set(String key, NBTTagCompound value) {
		map.put(key, value);
	}

	public void setInt(String key, int value) {
		map.put(key, value);
	}

	public int getInt(String key) {
		Object value = map.get(key);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public void remove(String key) {
		map.remove(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public String asString() {
		StringBuilder text = new StringBuilder("{");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (text.length() > 1)
				text.append(',');
			Object value = entry.getValue();
			text.append(entry.getKey()).append(':').append(value instanceof NBTTagCompound ? ((NBTTagCompound) value).asString() : value);
		}
		return text.append('}').toString();
	}

	@Override
	public NBTTagCompound clone() {
		NBTTagCompound copy = new NBTTagCompound();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			copy.map.put(entry.getKey(), value instanceof NBTTagCompound ? ((NBTTagCompound) value).clone() : value);
		}
		return copy;
	}
}
