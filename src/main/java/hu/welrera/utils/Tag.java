/*
 * Builds, navigates and writes a tree of key/value nodes that is parsed from indented "key: value"
 * text lines. Tag is the shared view. Data is the mutable node, with a parent link and a child
 * list, and ReadOnly wraps a Data and returns new wrappers whenever it navigates. Paths are split
 * on dots or slashes and resolved one child at a time, first by exact key and then by
 * case-insensitive key. Handler.load turns lines into a tree by comparing each line's
 * leading-space depth with a stack of open nodes. Handler's save and toLines methods write the
 * tree back with two spaces per level.
 */
package hu.welrera.utils;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class Tag implements Iterable<Tag> {
	public static class Data extends Tag {
		/**
		 * Sentinel compared by identity, so that null can still be passed as a real default value.
		 */
		private static final Object NoDefault = new Object();
		private String key;
		private String value;
		/**
		 * Stays null until the first child is attached, and every reader here treats null as no
		 * children.
		 */
		ArrayList<Tag.Data> subTags;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Object getValue(String path) throws NoSuchElementException {
			return getValue(path, NoDefault);
		}

		/**
		 * A leading dot is dropped, and "." alone yields this node's own value. For example,
		 * "a.b/c" walks children a, then b, then c. The first missing step returns defaultValue,
		 * or throws when called without one.
		 */
		public Object getValue(String path, Object defaultValue) {
			if (path.startsWith(".")) {
				if (path.equals(".")) {
					return value;
				} else {
					path = path.substring(1);
				}
			}
			String keys[] = path.split("[\\./]");
			Tag.Data t = this;
			Tag.Data nextT = null;
			for (String key : keys) {
				if ((nextT = t.getChild(key)) != null) {
					t = nextT;
				} else {
					if (defaultValue != NoDefault)
						return defaultValue;
					else
						throw new NoSuchElementException("Tag {" + t.getFullPath() + "} has no child: " + key);
				}
			}
			// The node may exist and still hold a null value, so a null result does not prove the
			// path is missing.
			return t.value;
		}

		public ArrayList<Tag.Data> getChildren() {
			// The clone is a new list holding the same child nodes, so reordering it leaves the
			// tree alone, but editing an element edits the tree.
			return subTags != null ? (ArrayList<Tag.Data>) subTags.clone() : new ArrayList<Tag.Data>();
		}

		public String[] getChildKeys() {
			// When subTags is null the length is 0, so the loop never dereferences it.
			String[] keys = new String[childCount()];
			for (int i = 0; i < keys.length; i++)
				keys[i] = subTags.get(i).key;
			return keys;
		}

		public int childCount() {
			return (subTags != null ? subTags.size() : 0);
		}

		private Tag.Data parent = null;

		public Tag.Data getParent() {
			return parent;
		}

		public int getDepth() {
			// Counts parent links up to the root, which has depth 0.
			return (parent != null ? parent.getDepth() + 1 : 0);
		}

		public Data() {
			this(null, null);
		}

		public Data(String key) {
			this(key, null);
		}

		public Data(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public boolean hasChild() {
			if (subTags != null && subTags.size() > 0)
				return true;
			else
				return false;
		}

		@Override
		public boolean hasChild(String key) {
			if (getChild(key) != null)
				return true;
			else
				return false;
		}
		
		@Override
		public boolean hasOnPath(String path) {
			if (getOnPath(path) != null)
				return true;
			else
				return false;
		}

		public Tag.Data getChild(String key) {
			return getChild(key, false);
		}

		public Tag.Data getChildExact(String key) {
			return getChild(key, true);
		}

		/**
		 * The lenient mode prefers an exact match and otherwise keeps the first case-insensitive
		 * one. For example, with children "Name" and "name", key "name" returns the second and key
		 * "NAME" returns the first. A null key or no children gives null.
		 */
		public Tag.Data getChild(String key, boolean exact) {
			if (subTags != null && key != null) {
				if (exact) {
					for (Tag.Data t : subTags)
						if (key.equals(t.getKey()))
							return t;
					return null;
				} else {
					Tag.Data temp = null;
					for (Tag.Data t : subTags) {
						if (key.equalsIgnoreCase(t.getKey())) {
							if (key.equals(t.getKey())) {
								return t;
							} else {
								if (temp == null)
									temp = t;
							}
						}
					}
					return temp;
				}
			} else {
				return null;
			}
		}
		
		@Override
		public Tag.Data getOnPath(String path) {
			return getOnPath(path, false);
		}

		/**
		 * With create set, each missing step is added with a null value. For example, "a.b" on an
		 * empty node creates a, then b, and returns b.
		 */
		public Tag.Data getOnPath(String path, boolean create) {
			if (path.startsWith(".")) {
				if (path.equals(".")) {
					return this;
				} else {
					path = path.substring(1);
				}
			}
			String keys[] = path.split("[\\./]");
			Tag.Data t = this;
			Tag.Data nextT = null;
			for (String key : keys) {
				if ((nextT = t.getChild(key)) != null) {
					t = nextT;
				} else {
					if (create)
						t = t.putChild(key, null);
					else
						return null;
				}
			}
			return t;
		}

		/**
		 * An existing child found by lenient match keeps its key spelling and its children, and
		 * only its value is overwritten.
		 */
		public Tag.Data putChild(String key, String value) {
			Tag.Data child = getChild(key);
			if (child != null) {
				child.value = value;
			} else {
				child = new Tag.Data(key, value);
				putChild(child);
			}
			return child;
		}

		/**
		 * Returns the replaced child or null. Because the lookup is lenient, a child whose key
		 * differs only in case is also replaced.
		 */
		public Tag.Data putChild(Tag.Data child) {
			// A child under the same key replaces the old one, which leaves the list.
			Tag.Data old = getChild(child.key);
			if (old != null)
				remove(old);
			// Detaching from the previous parent first keeps each node in just one child list.
			if (child.parent != null)
				child.parent.subTags.remove(child);
			if (subTags == null)
				subTags = new ArrayList<Tag.Data>();
			subTags.add(child);
			child.parent = this;
			return old;
		}
		
		/**
		 * Read-only tags are not moved and add null to the result, so the result stays
		 * index-aligned with the input.
		 */
		public List<Tag.Data> putChildren(Iterable<? extends Tag> tags) {
			ArrayList<Tag.Data> olds = new ArrayList<Tag.Data>();
			// The tags are listed first, as moving a child shrinks a source tag's own list.
			ArrayList<Tag> list = new ArrayList<Tag>();
			for (Tag t : tags)
				list.add(t);
			for (Tag t : list) {
				if (!t.isReadonly())
					olds.add(putChild(t.getData()));
				else
					olds.add(null);
			}
			return olds;
		}

		/**
		 * The parent link is cleared only when the tag was actually found in this list.
		 */
		public boolean remove(Tag tag) {
			boolean rem = subTags.remove(tag);
			if (rem)
				tag.getData().parent = null;
			return rem;
		}

		public Tag.Data remove(String key) {
			Tag.Data d = getChild(key);
			if (d != null) {
				subTags.remove(d);
				d.parent = null;
			}
			return d;
		}

		@Deprecated
		protected Tag.Data getData() {
			return this;
		}

		public void moveUnder(Tag.Data parent) {
			moveUnder(parent, true);
		}

		/**
		 * A null parent detaches this node and returns true. With overwrite false, the move is
		 * refused when the parent already resolves this key as a path.
		 */
		public boolean moveUnder(Tag.Data parent, boolean overwrite) {
			if (parent == null) {
				if (this.parent != null)
					this.parent.remove(this);
				this.parent = null;
				return true;
			} else if (!overwrite && parent.hasOnPath(key)) {
				return false;
			} else {
				parent.putChild(this);
				return true;
			}
		}

		public String getFullPath() {
			return _getFullPath().toString();
		}

		/**
		 * Built from the root downward, with a null key written as empty text. For example, a
		 * keyless root, then "a", then "b" gives ".a.b".
		 */
		private StringBuilder _getFullPath() {
			if (parent == null) {
				return new StringBuilder(key != null ? key : "");
			} else {
				StringBuilder builder = parent._getFullPath();
				builder.append('.').append(key != null ? key : "");
				return builder;
			}
		}

		/**
		 * Succeeds only when the given tag is the root of this node's chain, and the root's key
		 * then leads the result. An intermediate ancestor gives null. The exception from the
		 * helper is the signal for "not found".
		 */
		public String getPathFrom(Tag to) {
			if (parent != null) {
				try {
					return parent._getPathFrom(to) + '.' + key;
				} catch (NullPointerException npe) {
					return null;
				}
			} else {
				if (equals(to))
					return key;
				else
					return null;
			}
		}

		// Throws NullPointerException when the root is not the given tag.
		private String _getPathFrom(Tag to) throws NullPointerException {
			if (parent != null) {
				return parent._getPathFrom(to) + '.' + key;
			} else {
				if (equals(to))
					return key;
				else
					throw new NullPointerException();
			}
		}

		@Override
		public boolean isChildOf(Tag parent) {
			// A read-only parent is compared by the data it wraps.
			Tag t = this;
			// Tests every ancestor, not only the direct parent. Data does not override equals, so
			// nodes match by identity.
			while ((t = t.getParent()) != null) {
				if (t.equals(parent.getData()))
					return true;
			}
			return false;
		}

		@Override
		public Iterator<Tag> iterator() {
			// remove deletes the element last returned and steps the index back, so the following
			// child is not skipped. A second remove without next does nothing.
			return new Iterator<Tag>() {
				private int nextIndex = 0;
				private boolean removed = false;

				@Override
				public boolean hasNext() {
					if (subTags == null || nextIndex >= subTags.size())
						return false;
					else
						return true;
				}

				@Override
				public Tag next() {
					removed = false;
					return subTags.get(nextIndex++);
				}

				@Override
				public void remove() {
					if (!removed) {
						subTags.remove(--nextIndex);
						removed = true;
					}
				}
			};
		}
	}

	/**
	 * Every navigation call builds a new wrapper, so callers must compare wrappers with equals
	 * rather than by identity.
	 */
	public static class ReadOnly extends Tag {
		Tag.Data data;

		public ReadOnly(Tag.Data data) {
			this.data = data;
		}

		@Override
		public String getKey() {
			return data.key;
		}

		@Override
		public String getValue() {
			return data.value;
		}

		@Override
		public boolean hasChild() {
			return data.hasChild();
		}

		@Override
		public boolean hasChild(String key) {
			return data.hasChild(key);
		}
		
		@Override
		public boolean hasOnPath(String key) {
			return data.hasOnPath(key);
		}

		@Override
		public Tag getChild(String key) {
			return data.getChild(key) != null ? new Tag.ReadOnly(data.getChild(key)) : null;
		}

		@Override
		public Tag.ReadOnly getOnPath(String key) {
			return data.getOnPath(key) != null ? new Tag.ReadOnly(data.getOnPath(key)) : null;
		}

		@Override
		protected Tag.Data getData() {
			return data;
		}

		@Override
		public String getFullPath() {
			return data.getFullPath();
		}

		@Override
		public String getPathFrom(Tag tag) {
			return data.getPathFrom(tag);
		}

		@Override
		public int getDepth() {
			return data.getDepth();
		}

		@Override
		public Tag getParent() {
			return (data.parent != null ? new Tag.ReadOnly(data.parent) : null);
		}

		@Override
		public int childCount() {
			return data.childCount();
		}

		@Override
		public String[] getChildKeys() {
			return data.getChildKeys();
		}

		@Override
		public boolean isChildOf(Tag parent) {
			return data.isChildOf(parent);
		}

		@Override
		public final boolean isReadonly() {
			return true;
		}

		@Override
		public boolean equals(Object t) {
			// Equal only to another ReadOnly that wraps the very same Data node.
			if (t.getClass().equals(getClass()))
				if (data.equals(((Tag.ReadOnly) t).data))
					return true;
			return false;
		}

		@Override
		public Iterator<Tag> iterator() {
			return new Iterator<Tag>() {
				private int nextIndex = 0;

				@Override
				public boolean hasNext() {
					if (data.subTags == null || nextIndex >= data.subTags.size())
						return false;
					else
						return true;
				}

				@Override
				public Tag next() {
					// Each child is wrapped on the way out, and remove has no effect.
					return new Tag.ReadOnly(data.subTags.get(nextIndex++));
				}

				@Override
				@Deprecated
				public void remove() {}
			};
		}
	}

	public abstract String getKey();

	public abstract String getValue();

	/**
	 * Collected through the iterator, so a ReadOnly yields wrappers and a Data yields its nodes.
	 */
	public Collection<? extends Tag> getChildren() {
		ArrayList<Tag> children = new ArrayList<Tag>();
		for (Tag child : this)
			children.add(child);
		return children;
	}

	public abstract String[] getChildKeys();

	public abstract int childCount();

	public abstract boolean hasChild();

	public abstract boolean hasChild(String key);
	
	public abstract boolean hasOnPath(String path);
	
	public abstract boolean isChildOf(Tag parent);

	public abstract Tag getChild(String key);

	public abstract Tag getOnPath(String path);

	protected abstract Tag.Data getData();

	public boolean isReadonly() {
		return false;
	}

	public abstract String getFullPath();

	public abstract String getPathFrom(Tag tag);

	public abstract int getDepth();

	public abstract Tag getParent();

	/**
	 * For example, key "port" with value "80" gives "port: 80", and a null value gives just the
	 * key.
	 */
	public String toLine() {
		return getData().key + (getData().value != null ? ": " + getData().value : "");
	}

	public ArrayList<String> toLines() {
		return toLines(null);
	}

	public ArrayList<String> toLines(ArrayList<String> list) {
		if (list == null)
			list = new ArrayList<String>();
		// The tag itself comes first at column 0, and each level adds two spaces.
		toLines(new String(), "  ", list);
		return list;
	}

	public void toLines(String tagPrefix, String depthPrefix, ArrayList<String> list) {
		list.add(tagPrefix + toLine());
		// The prefix grows once per call, so every level of recursion indents its children one
		// step further.
		tagPrefix += depthPrefix;
		for (Tag d : this)
			d.toLines(tagPrefix, depthPrefix, list);
	}

	@Override
	public String toString() {
		// For example, a leaf "port: 80" prints as Tag{port: 80}[0].
		return String.format("Tag{%s}[%d]", toLine(), childCount());
	}

	public static final class Handler {
		/**
		 * Loads the given file into a new Tag Data Structure.
		 * @param file: the file what has the data
		 * @return the loaded Tag
		 * @throws IOException: othewise
		 */
		public static Tag.Data load(File file) throws IOException {
			// The line iterator reads one line ahead, treats a read error as end of input, and
			// closes the reader once no further line exists.
			final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			Iterable<String> lines = new Iterable<String>() {
				@Override
				public Iterator<String> iterator() {
					return new Iterator<String>() {
						String next = null;

						{
							try {
								next = br.readLine();
							} catch (IOException e) {
								try {
									br.close();
								} catch (IOException e1) {
								}
							}
						}

						@Override
						public String next() {
							String current = next;
							try {
								next = br.readLine();
							} catch (IOException e) {
								next = null;
							}
							if (next == null)
								try {
									br.close();
								} catch (IOException e) {
								}
							return current;
						}

						@Override
						public boolean hasNext() {
							if (next == null)
								return false;
							else
								return true;
						}
					};
				}
			};

			Tag.Data data = load(lines);
			// Closing an already closed reader has no effect, so this also covers input the loop
			// did not reach the end of.
			try {
				br.close();
			} catch (IOException e) {
			}

			// The root is relabelled with the file's absolute path. Save writes only children, so
			// this label never enters the file.
			data.key = "File";
			data.value = file.getAbsolutePath();
			return data;
		}

		/**
		 * Loads the given lines into a new Tag Data Structure.
		 * @param lines: the lines recived
		 * @return the loaded Tag
		 * @throws IOException: othewise
		 */
		public static Tag.Data load(Iterable<String> lines) throws IOException {
			return load(lines, null);
		}

		/**
		 * The observer can drop raw lines and veto parsed tags, and vetoed lines do not change the
		 * depth stack.
		 */
		public static Tag.Data load(Iterable<String> lines, TagReadingObserver handler) throws IOException {
			if (handler == null)
				handler = TagReadingObserver.DEFAULT;

			/* Start values for read loop */
			Tag.Data data = new Tag.Data();
			// way is the stack of open nodes and depths holds their depths in parallel. The root
			// sits at -1, so every real line, being at depth 0 or more, is deeper than it and the
			// root is never popped.
			ArrayList<Tag.Data> way = new ArrayList<Tag.Data>();
			way.add(data);
			Tag.Data last = data;
			ArrayList<Integer> depths = new ArrayList<Integer>();
			depths.add(-1);
			int lastDepth = -1;
			/* Start values for read loop END */

			for (String line : lines) {
				if (!handler.onNewLine(line))
					continue;

				// For example, "  - name: x" has 2 spaces, plus 1 for the dash, giving depth 3.
				// The key comes from index 3 onward and trims to "name".
				int depth = countBeginChars(line, " ");
				if (line.startsWith("-", depth))
					depth += 1;

				// Splits at the first colon only, so "a: b: c" gives key "a" and value "b: c". A
				// line without a colon gets a null value.
				int i = line.indexOf(":");
				if (i == -1)
					i = line.length();
				Tag.Data t = new Tag.Data(line.substring(depth, i).trim(), (i < line.length() ? line.substring(i + 1).trim() : null));
				if (!handler.onTagReading(t))
					continue;

				// Any increase counts as one level, so a jump from 0 to 4 spaces still makes a
				// direct child.
				if (depth > lastDepth) {
					last.putChild(t);
					way.add(t);
					last = t;
					depths.add(depth);
					lastDepth = depth;
				} else {
					// Same depth makes a sibling. The depth stack is unchanged and only its top
					// node is swapped.
					if (depth == lastDepth) {
						last.getParent().putChild(t);
						way.set(way.size() - 1, t);
						last = t;
					} else {
						//depth < lastDepth
						for (i = depths.size() - 1; i >= 0; i--) {
							if (depths.get(i) >= depth) {
								depths.remove(i);
								way.remove(i);
							} else
								break;
						}
						// Attaching through putChild means a later sibling with the same key,
						// ignoring case, replaces the earlier one.
						way.get(i).putChild(t);
						depths.add(depth);
						lastDepth = depth;
						way.add(t);
						last = t;
					}
				}

				handler.onTagProcessed(t);
			}

			return data;
		}

		public static abstract class TagReadingObserver {
			public void onOpen(File file) {}

			/**
			 * Only an unindented '#' marks a comment. A line of spaces alone passes and becomes a
			 * tag with an empty key.
			 */
			public boolean onNewLine(String line) {
				if (line.length() > 0 && !line.startsWith("#"))
					return true;
				else
					return false;
			}

			public boolean onTagReading(Tag t) {
				return true;
			}

			public void onTagProcessed(Tag t) {}

			public void onClose(File file) {}

			private static TagReadingObserver DEFAULT = new TagReadingObserver() {};
		}

		/**
		 * Counts back-to-back repeats of c at the start of the string. For example, "   x" with "
		 * " gives 3.
		 */
		private static int countBeginChars(String string, String c) {
			if (string.startsWith(c)) {
				int b = c.length();
				int i = 1;
				while (string.startsWith(c, b)) {
					b += c.length();
					i += 1;
				}
				return i;
			} else
				return 0;
		}

		/**
		 * Indents by the tag's depth within its own tree, so a subtree keeps its absolute
		 * indentation.
		 */
		public static ArrayList<String> toLines(Tag tag) {
			return (ArrayList<String>) appendLines(new ArrayList<String>(), tag, tag.getDepth());
		}

		/**
		 * Depth -1 leaves the tag itself out and puts its children at column 0.
		 */
		public static ArrayList<String> childrenToLines(Tag tag) {
			return (ArrayList<String>) appendLines(new ArrayList<String>(), tag, -1);
		}

		public static Collection<String> appendLines(Collection<String> lines, Tag tag) {
			return appendLines(lines, tag, tag.getDepth());
		}

		public static Collection<String> appendLines(Collection<String> lines, Tag tag, int depth) {
			if (depth >= 0) {
				String line = tag.toLine();
				// Pads to the line's length plus two spaces per depth. For example, "a: 1" at
				// depth 2 gets 4 leading spaces.
				lines.add(Strings.padStart(line, line.length() + depth * 2, ' '));
			}
			// Reads the children through getData, so a ReadOnly tag is written the same way as the
			// Data it wraps.
			if (tag.getData().subTags != null && tag.getData().subTags.size() > 0) {
				for (Tag.Data sT : tag.getData().subTags)
					appendLines(lines, sT, depth + 1);
			}
			return lines;
		}

		public static void saveToFile(Tag tag, File destination) throws IOException {
			save(tag, new OutputStreamWriter(new FileOutputStream(destination)));
		}

		/**
		 * The format matches what load parses, two spaces per level. Closing the buffered writer
		 * also closes the given stream.
		 */
		public static void save(Tag tag, OutputStreamWriter stream) throws IOException {
			BufferedWriter bw = new BufferedWriter(stream);
			ArrayList<String> lines = childrenToLines(tag);
			for (String l : lines) {
				bw.write(l);
				bw.newLine();
			}
			bw.close();
		}

		/**
		 * Unlike save, the tag itself is printed, indented by its own depth.
		 */
		public static void print(Tag.Data tag, PrintStream out) {
			for (String line : toLines(tag)) {
				out.println(line);
			}
		}
	}
}
