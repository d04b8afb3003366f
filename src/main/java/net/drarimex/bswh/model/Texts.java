/*
 * Wraps a list of Text entries so callers can loop over them with for-each.
 */
package net.drarimex.bswh.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Texts implements Iterable<Text>
{
	private final List<Text> Table;

	public Texts(List<Text> table)
	{
		// A null list becomes an empty one, so getTable and iterator never return null.
		this.Table = table != null? table: new ArrayList<>();
	}

	public List<Text> getTable()
	{
		return this.Table;
	}



	@Override
	public Iterator<Text> iterator() {
		return Table.iterator();
	}


}
