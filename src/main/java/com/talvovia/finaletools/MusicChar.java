/*
 * Builds DOM elements that describe one font character, using the name and parent category a font
 * reports for a character index. A static factory looks up the font, createFromFont copies the
 * name and parent from it, and createXml dispatches first on the parent and then on the leading
 * word of the name. For compound names it hands off to helper builders. The result is a main
 * element, an optional second element, and, when the parent is non-empty, a wrapper element
 * holding both, all read back through the getters. The shared static tables are filled once at
 * class initialization and the methods here only read them; every building method rethrows any
 * exception as a DoletRuntimeException.
 */
package com.talvovia.finaletools;

import com.talvovia.fonttools.FinaleFont;
import com.talvovia.fonttools.MusicFont;
import com.talvovia.fonttools.MusicTextFont;
import com.talvovia.fonttools.TextFont;
import com.talvovia.util.StringHashSet;
import com.talvovia.util.StringStringHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances come only from the static factories, since the constructor, createFromFont and
 * createXml are private; each instance is filled once and then read through its getters.
 */
final class MusicChar {
	/**
	 * Wrapper created only when element is non-null and parent is non-empty; it holds element and,
	 * if present, element2 as children, and stays null otherwise.
	 */
	private Element xmlParent = null;
	/**
	 * Main element built from the name; null when the name is empty, the parent is excluded, a
	 * helper returns null or no rule matches.
	 */
	private Element element = null;
	/**
	 * Optional second node appended after element inside xmlParent; only the heelToe block and the
	 * branch right after it set it.
	 */
	private Element element2 = null;
	/**
	 * Parent category and character name reported by the font; both stay empty when no font is
	 * found, and createXml reads both, so they must be set before it runs.
	 */
	private String parent = "";
	private String name = "";
	private final Pdk fx;

	private MusicChar(final Pdk pdk) {
		this.fx = pdk;
	}

	public Element getElement2() {
		return this.element2;
	}

	public Element getElement() {
		return this.element;
	}

	public String getName() {
		return this.name;
	}

	public String getParent() {
		return this.parent;
	}

	public Element getXmlParent() {
		return this.xmlParent;
	}

	/**
	 * Looks up the tag and text for the character name in two tables the static block fills under
	 * the same keys. An empty tag or text yields null, so createXml leaves element null and builds
	 * no wrapper.
	 */
	private Element createMetronomeCharDirection(final Document document) {
		try {
			String tagName = metronomeDirectionNames.get(this.name);
			String text = metronomeDirectionTexts.get(this.name);
			if ((tagName.length() <= 0) || (text.length() <= 0))
				return null;
			return DomTools.createTextElement(document,
					tagName, text, true);
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[77]);
		}
	}

	private String endingArrowStyle(final String text) {
		// With the guard at zero, the loop tests every style in list order and returns the first
		// one the text ends with. So when one style ends with another, the one listed first wins;
		// no match returns an empty string.
		int guard = Version.z;

		try {
			final String[] styles = arrowStyles;
			int count = styles.length;

			for (int j = 0; j < count; j++) {
				String style = styles[j];
				if (text.endsWith(style)) {
					return style;
				}
				if (guard != 0)
					break;
			}

			return "";
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[4]);
		}
	}

	/**
	 * Only names whose first word equals the entry used as the element tag build an element; any
	 * other name returns null. A trailing arrow style, if present, is cut off the value text and
	 * written as a separate child after the value child.
	 */
	private Element createArrowTechnical(final Document document) {
		try {
			Element element = document
					.createElement(strings[99]);
			// The limit of 2 keeps everything after the first space together, e.g. "a b c" splits
			// into "a" and "b c".
			String[] parts = this.name.split(" ", 2);
			String values = "";
			String style = "";
			if ((parts.length < 2)
					|| (!(parts[0].equals(strings[99])))) {
				return null;
			}
			values = parts[1];
			style = endingArrowStyle(values);
			if (style.length() > 0) {
				// Removes the style and the one separator before it: for a 12-character value
				// ending in a 3-character style, end is 12 - 4 = 8. If the value is only the
				// style, end is -1, substring throws, and the catch wraps the exception.
				int suffixLength = style.length() + 1;
				int end = values.length() - suffixLength;
				values = values.substring(0, end);
			}
			// Values with this prefix keep the text from index 9 on as a single child; with the
			// guard at zero the method returns right after, so no value or style child is added.
			if (values.startsWith(strings[100])) {
				values = values.substring(9);
				Element location = DomTools.createTextElement(
						document, strings[102], values);
				element.appendChild(location);
				if (Version.z == 0)
					return element;
			}
			// Otherwise the remaining text becomes the value child, followed by a style child only
			// when a style was found.
			Element child = DomTools.createTextElement(document,
					strings[101], values);
			element.appendChild(child);
			if (style.length() <= 0)
				return element;
			child = DomTools.createTextElement(document,
					strings[98], style);
			element.appendChild(child);

			return element;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[97]);
		}
	}

	/**
	 * Works like endingArrowStyle but over tipDirections; createPercussionDirection uses it in
	 * both of its suffix-stripping branches.
	 */
	private String endingTipDirection(final String text) {
		int guard = Version.z;

		try {
			final String[] directions = tipDirections;
			int count = directions.length;

			for (int k = 0; k < count; k++) {
				String direction = directions[k];
				if (text.endsWith(direction))
					return direction;
				if (guard != 0)
					break;
			}

			return "";
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[80]);
		}
	}

	/**
	 * The tag is chosen from the start of the name, and a marker anywhere in the name adds a fixed
	 * attribute. Two further markers each take the text after them and set an attribute only when
	 * that text begins with one of two known values, checked in order.
	 */
	private Element createMordent(final Document document) {
		int guard = Version.z;

		try {

			Element element = null;
			if (this.name.startsWith(strings[22]))
				element = document.createElement(strings[22]);
			else {
				element = document.createElement(strings[68]);
			}
			if (this.name.contains(strings[109])) {
				element.setAttribute(strings[109], strings[17]);
			}
			// The suffix starts 9 characters after the marker's index, e.g. a marker at index 4
			// gives a suffix from index 13.
			int index = this.name.indexOf(strings[110]);
			String suffix;
			first: if (index >= 0) {
				suffix = this.name.substring(index + 9);
				if (suffix.startsWith(strings[114])) {
					element.setAttribute(strings[108], strings[114]);
					// With the guard at zero, the first matching value ends the block, so the
					// second check cannot overwrite the attribute.
					if (guard == 0)
						break first;
				}
				if (suffix.startsWith(strings[107])) {
					element.setAttribute(strings[108], strings[107]);
				}
			}

			index = this.name.indexOf(strings[113]);
			if (index >= 0) {
				// The offset here is 10 rather than 9, e.g. a marker at index 4 gives a suffix
				// from index 14.
				suffix = this.name.substring(index + 10);
				if (suffix.startsWith(strings[114])) {
					element.setAttribute(strings[111], strings[114]);
					if (guard == 0)
						return element;
				}
				if (suffix.startsWith(strings[107])) {
					element.setAttribute(strings[111], strings[107]);
				}
			}

			return element;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[112]);
		}
	}

	/**
	 * Uses the first word of the name as the tag. createXml calls this only for names that contain
	 * a space, so indexOf never returns -1 here.
	 */
	private Element createTurn(final Document document) {

		try {
			Element element = document.createElement(this.name.substring(0, this.name.indexOf(" ")));

			if (this.name.contains(strings[105])) {
				element.setAttribute(strings[105], strings[17]);
			}
			return element;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[106]);
		}
	}

	/**
	 * Covers three two-word families in order: tip entries, metal-style entries and a generic
	 * fallback. One-word names are handled separately, and a null return leaves createXml with no
	 * element and no wrapper.
	 */
	private Element createPercussionDirection(final Document document) {
		int guard = Version.z;

		try {
			Element percussion = document.createElement(strings[71]);

			String[] parts = this.name.split(" ", 2);

			if (parts.length < 1)
				return null;

			// A one-word name builds an element only for one specific word, nested inside the
			// percussion element; any other single word returns null.
			if (parts.length == 1) {
				String first = parts[0];
				if (first.equals(strings[81])) {
					Element child = document.createElement(first);
					percussion.appendChild(child);
					return percussion;
				}

				return null;
			}

			if (parts[0].equals(strings[92])) {
				Element tip = document.createElement(strings[92]);

				Element words = null;
				Element metal = null;
				String style = parts[1];
				// A trailing tip direction is stripped from the style the same way arrow styles
				// are, cutting the direction and the single separator before it.
				String tipDirection = endingTipDirection(style);
				if (tipDirection.length() > 0) {
					int suffixLength = tipDirection.length() + 1;
					int end = style.length() - suffixLength;
					style = style.substring(0, end);
				}

				// The else-if chain tests the prefixes in order, and the first match maps to a
				// fixed words text and keeps the rest of the style, from a fixed index, as the
				// metal text.
				if (style.startsWith(strings[93])) {
					words = DomTools.createTextElement(document, strings[95], strings[96]);
					metal = DomTools.createTextElement(document, strings[82], style.substring(10));
				} else if (style.startsWith(strings[90])) {
					words = DomTools.createTextElement(document, strings[95], strings[81]);
					metal = DomTools.createTextElement(document, strings[82], style.substring(8));
				} else if (style.startsWith(strings[94])) {
					words = DomTools.createTextElement(document, strings[95], strings[89]);
					metal = DomTools.createTextElement(document, strings[82], style.substring(5));
				} else if (style.startsWith(strings[88])) {
					words = DomTools.createTextElement(document, strings[95], strings[86]);
					metal = DomTools.createTextElement(document, strings[82], style.substring(10));
				} else if (style.startsWith(strings[84])) {
					words = DomTools.createTextElement(document, strings[95], strings[85]);
					metal = DomTools.createTextElement(document, strings[82], style.substring(17));
				}

				// A style with none of the prefixes leaves both children null, so the whole method
				// returns null instead of an empty percussion element.
				if ((words == null) || (metal == null)) {
					percussion = null;
				} else {
					tip.appendChild(words);
					tip.appendChild(metal);
					if (tipDirection.length() > 0) {
						tip.setAttribute(strings[83], tipDirection);
					}
					percussion.appendChild(tip);
					if (guard != 0)
						percussion = null;
				}
				// With the guard at zero this family always returns here, so the fallback below
				// never runs for it.
				if (guard == 0)
					return percussion;
			}

			if (parts[0].equals(strings[91])) {
				String style = parts[1];
				String tipDirection = endingTipDirection(style);
				if (tipDirection.length() > 0) {
					int suffixLength = tipDirection.length() + 1;
					int end = style.length() - suffixLength;
					style = style.substring(0, end);
				}
				// Writes the style, minus any direction, as a text element named after the first
				// word; the direction, if any, becomes an attribute on it.
				Element metal = DomTools.createTextElement(document, strings[91], style);

				if (tipDirection.length() > 0) {
					metal.setAttribute(strings[83], tipDirection);
				}

				percussion.appendChild(metal);
				if (guard == 0) {
					return percussion;
				}
			}

			// Any other two-word name becomes a text element named after its first word that holds
			// the rest. createElement throws if that word is not a legal XML name, and the catch
			// wraps the error.
			percussion.appendChild(DomTools.createTextElement(document, parts[0], parts[1]));
			return percussion;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[87]);
		}
	}

	/**
	 * Needs three space-separated parts, and the second and third become attributes. With the
	 * limit of 3, everything after the second space stays in the third, e.g. "w a b c" gives "w",
	 * "a" and "b c"; fewer parts return null.
	 */
	private Element createPrincipalVoice(final Document document) {
		try {
			String[] parts = this.name.split(" ", 3);
			if (parts.length < 3) {
				return null;
			}
			Element voice = document.createElement(strings[1]);
			voice.setAttribute(strings[2], parts[1]);
			voice.setAttribute(strings[3], parts[2]);
			return voice;
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[0]);
		}
	}

	/**
	 * Resets all three outputs first, so a second call never keeps nodes from an earlier name.
	 * With the guard at zero, the build block tries rules in a fixed order and the first match
	 * breaks out. Parent categories come first, then prefixes of names that contain a space, then
	 * names without a space. The wrap step afterwards puts element and element2 into a parent
	 * element chosen from the parent category.
	 */
	private void createXml(final Document document) {
		int guard = Version.z;

		try {
			this.element = null;
			this.element2 = null;
			this.xmlParent = null;

			// An empty name builds nothing, and all three outputs stay null.
			if (this.name.length() == 0) {
				return;
			}

			build: {
				// Four parent categories turn the name directly into a text element named after
				// the parent.
				if ((this.parent.equals(strings[28]))
						|| (this.parent.equals(strings[63]))
						|| (this.parent.equals(strings[56]))
						|| (this.parent.equals(strings[48]))) {
					this.element = DomTools.createTextElement(document,
							this.parent, this.name);
					if (guard == 0)
						break build;
				}

				if (this.parent.equals(strings[69])) {
					this.element = createMetronomeCharDirection(document);

					if (guard == 0)
						break build;
				}

				if (this.parent.equals(strings[9])) {
					this.element = DomTools.createTextElement(document,
							strings[9], this.name);
					if (guard == 0)
						break build;
				}

				if (this.parent.equals(strings[71])) {
					this.element = createPercussionDirection(document);
					if (guard == 0)
						break build;
				}

				// One excluded category and an empty parent build no element; because element
				// stays null, the wrap step is skipped too.
				if ((this.parent.equals(strings[58]))
						|| (this.parent.length() == 0)) {
					this.element = null;
					if (guard == 0)
						break build;
				}

				// Names with a space are matched by prefix in the order below; a spaced name that
				// matches none of them reaches the last check with element still null.
				if (this.name.contains(" ")) {
					String detail;
					if (this.name.startsWith(strings[21])) {
						this.element = DomTools.createTextElement(document,
								strings[13], this.name.substring(10));

						if (guard == 0)
							break build;
					}
					// The text picks the first of two markers found after index 7, so a marker
					// found at index 5, say, does not count.
					if (this.name.startsWith(strings[26])) {
						detail = "";
						dampText: {
							if (this.name.indexOf(strings[57]) > 7) {
								detail = strings[57];
								if (guard == 0)
									break dampText;
							}

							if (this.name.indexOf(strings[36]) > 7) {
								detail = strings[36];
							}
						}

						// With a detail, element is a text element holding it; without one,
						// element is an empty element with the same tag.
						if (detail.length() > 0) {
							this.element = DomTools.createTextElement(
									document, strings[25], detail);
							if (guard != 0)
								this.element = document
								.createElement(strings[25]);
						} else {
							this.element = document
									.createElement(strings[25]);
						}

						// The same after-index-7 rule picks the attribute value; if neither marker
						// is found, the check below sets it from the name's text from index 8 on,
						// so the attribute is always present.
						dampSymbol: {
							if (this.name.indexOf(strings[24]) > 7) {
								this.element.setAttribute(strings[2], strings[24]);
								if (guard == 0)
									break dampSymbol;
							}

							if (this.name.indexOf(strings[41]) > 7) {
								this.element.setAttribute(strings[2], strings[41]);
							}
						}

						if (!this.element.hasAttribute(strings[2]))
							this.element.setAttribute(strings[2],
									this.name.substring(8));

						if (guard == 0)
							break build;
					}
					if (this.name.startsWith(strings[42])) {
						this.element = document
								.createElement(strings[45]);
						this.element.setAttribute(strings[2],
								this.name.substring(6));
						this.element.setAttribute(strings[62], strings[6]);

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[5])) {
						this.element = document
								.createElement(strings[39]);
						this.element.setAttribute(strings[2],
								this.name.substring(12));

						if (guard == 0)
							break build;
					}

					// createPrincipalVoice returns null for names with fewer than three parts,
					// which leaves element null and skips the wrap.
					if (this.name.startsWith(strings[74])) {
						this.element = createPrincipalVoice(document);

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[14])) {
						this.element = DomTools.createTextElement(document,
								strings[61], this.name.substring(8));
						this.element.setAttribute(strings[2],
								strings[59]);

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[76])) {
						this.element = DomTools.createTextElement(document,
								strings[29], this.name.substring(6));

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[32])) {
						this.element = DomTools.createTextElement(document,
								strings[75], this.name.substring(7));

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[54])) {
						this.element = DomTools.createTextElement(document,
								strings[64], this.name.substring(9));

						if (guard == 0)
							break build;
					}

					// createArrowTechnical returns null unless the first word equals its tag
					// entry, so a name with this prefix can still build nothing.
					if (this.name.startsWith(strings[7])) {
						this.element = createArrowTechnical(document);

						if (guard == 0)
							break build;
					}

					// Two sub-prefixes create the same tag with different attribute values.
					// Characters beyond index 19 or 17 become the tag of element2; e.g. a
					// 23-character name under the first sub-prefix gives a 4-character detail.
					if (this.name.startsWith(strings[16])) {
						detail = "";
						heelToe: {
							if (this.name.startsWith(strings[40])) {
								this.element = document
										.createElement(strings[35]);
								this.element.setAttribute(strings[2],
										strings[72]);
								// A name of 19 characters or fewer has no detail, so element2
								// stays null.
								if (this.name.length() <= 19)
									break heelToe;
								detail = this.name.substring(19);
								if (guard == 0)
									break heelToe;
							}
							if (this.name.startsWith(strings[67])) {
								this.element = document
										.createElement(strings[35]);
								this.element.setAttribute(strings[2],
										strings[12]);
								if (this.name.length() > 17) {
									detail = this.name.substring(17);
								}
							}
						}

						if (detail.length() > 0) {
							// The detail is used as a tag, so it must be a legal XML name or
							// createElement throws and the catch wraps the error.
							this.element2 = document.createElement(detail);
						}

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[53])) {
						this.element = document
								.createElement(strings[60]);
						// Always sets element2, named by the text from index 7 on; createElement
						// throws if that text is not a legal XML name.
						this.element2 = document.createElement(this.name
								.substring(7));

						if (guard == 0)
							break build;
					}

					if (this.name.startsWith(strings[65])) {
						this.element = document
								.createElement(strings[20]);
						// Names of 11 characters or fewer keep the bare element without the
						// attribute; longer ones store the text from index 11 on.
						if (this.name.length() <= 11)
							break build;
						this.element.setAttribute(strings[27],
								this.name.substring(11));
						if (guard == 0)
							break build;
					}

					if ((this.name.startsWith(strings[22]))
							|| (this.name.startsWith(strings[68]))) {

						this.element = createMordent(document);
						if (guard == 0)
							break build;
					}

					if ((this.name.startsWith(strings[30]))
							|| (this.name.startsWith(strings[19]))
							|| (this.name.startsWith(strings[18]))
							|| (this.name.startsWith(strings[47]))) {

						this.element = createTurn(document);

						if (guard == 0)
							break build;
					}

					if ((this.name.startsWith(strings[8]))
							|| (this.name.startsWith(strings[31]))
							|| (this.name.startsWith(strings[34]))
							|| (this.name.startsWith(strings[23]))) {

						// As in createTurn, the first word is the tag, and the enclosing space
						// check guarantees indexOf finds a space.
						this.element = document.createElement(this.name
								.substring(0, this.name.indexOf(" ")));

						// Sets one attribute from the first of four markers found anywhere in the
						// name; the steps after it set a second attribute from one of two more
						// markers, and the first of those takes precedence.
						placement: {
							if (this.name.contains(strings[11])) {
								this.element.setAttribute(strings[46],
										strings[11]);
								if (guard == 0)
									break placement;
							}
							if (this.name.contains(strings[55])) {
								this.element.setAttribute(strings[46],
										strings[55]);
								if (guard == 0)
									break placement;
							}
							if (this.name.contains(strings[66])) {
								this.element.setAttribute(strings[46],
										strings[66]);
								if (guard == 0)
									break placement;
							}
							if (this.name.contains(strings[38])) {
								this.element.setAttribute(strings[46],
										strings[38]);
							}
						}

						if (this.name.contains(strings[33])) {
							this.element.setAttribute(strings[50],
									strings[33]);
							if (guard == 0)
								break build;
						}

						// A name with neither of the last two markers keeps the element with only
						// its placement attribute, if any.
						if (!this.name.contains(strings[51]))
							break build;
						this.element.setAttribute(strings[50],
								strings[51]);
						if (guard == 0)
							break build;
					}

					// This is the last prefix rule, so a spaced name that no rule above matched
					// breaks out here with element still null.
					if (!this.name.startsWith(strings[70]))
						break build;
					this.element = DomTools.createTextElement(document,
							strings[52], this.name.substring(6));

					if (guard == 0)
						break build;
				}

				// Reached for names without a space: the name itself becomes the tag, and two
				// specific names also get a fixed attribute.
				this.element = document.createElement(this.name);

				if (this.name.equals(strings[37])) {
					this.element.setAttribute(strings[10], strings[17]);
					if (guard == 0)
						break build;
				}

				if (this.name.equals(strings[44])) {
					this.element.setAttribute(strings[2],
							strings[15]);
				}
			}

			// Two parent categories share one wrapper tag and three others share another; every
			// other non-empty parent becomes a wrapper named after itself.
			if ((this.element != null) && (this.parent.length() > 0)) {
				wrap: {
					if ((this.parent.equals(strings[9]))
							|| (this.parent.equals(strings[63]))) {
						this.xmlParent = document.createElement(
								strings[73]);
						if (guard == 0)
							break wrap;
					}

					if ((this.parent.equals(strings[28]))
							|| (this.parent.equals(strings[69]))
							|| (this.parent.equals(strings[71]))) {
						this.xmlParent = document.createElement(
								strings[43]);
						if (guard != 0)
							this.xmlParent = document
									.createElement(this.parent);
					} else {
						this.xmlParent = document
								.createElement(this.parent);
					}
				}
				// element is appended before element2, so the optional second node always follows
				// the main one inside the wrapper.
				this.xmlParent.appendChild(this.element);
				if (this.element2 != null)
					this.xmlParent.appendChild(this.element2);
			}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[49]);
		}
	}

	/**
	 * A null font leaves name and parent empty and skips createXml, so all outputs stay null. name
	 * and parent are assigned before createXml because it reads both.
	 */
	private void createFromFont(final FinaleFont font,
			final Document document, final int index, final Version version) {
		try {

			if (font != null) {
				this.name = font.getName(index);
				this.parent = font.getParent(index);
				createXml(document);
			}

		} catch (Exception e) {
			throw new DoletRuntimeException(e, strings[78]);
		}
	}

	/**
	 * Drops the last 12 characters when the text ends with the suffix entry, then accepts the
	 * result only if the static block registered it as a beat unit; anything else returns null.
	 * For a 20-character text with that ending, the unit checked is its first 8 characters.
	 */
	public static Element createBeatUnit(final Document document,
			final String text) {
		try {
			String unit = text;
			if (text.endsWith(strings[117])) {
				unit = text.substring(0, text.length() - 12);
			}

			if (!(metronomeBeatUnits.contains(unit))) {
				return null;
			}

			return DomTools.createTextElement(document,
					strings[116], unit);
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[115]);
		}
	}

	/**
	 * Looks the font up with FinaleFont.findFont and fills a new instance from the character at
	 * index. If the lookup returns null, an instance is still returned, and its element getters
	 * all return null.
	 */
	public static MusicChar create(final Pdk pdk,
			final Document document, final int index,
			final String fontName, final Version version) {
		try {
			MusicChar musicChar = new MusicChar(pdk);
			musicChar.createFromFont(FinaleFont.findFont(pdk,
					fontName, false, true), document, index, version);
			return musicChar;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[103]);
		}
	}

	/**
	 * Same as create, except that MusicFont.getFont looks up the font.
	 */
	public static MusicChar createFromMusic(final Pdk pdk,
			final Document document, final int index,
			final String fontName, final Version version) {
		try {
			MusicChar musicChar = new MusicChar(pdk);
			musicChar.createFromFont(MusicFont.getFont(pdk,
					fontName), document, index, version);
			return musicChar;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[104]);
		}
	}

	/**
	 * Same as create, except that MusicTextFont.getFont looks up the font.
	 */
	public static MusicChar createFromMusicText(
			final Pdk pdk, final Document document,
			final int index, final String fontName, final Version version) {
		try {
			MusicChar musicChar = new MusicChar(pdk);
			musicChar.createFromFont(MusicTextFont.getFont(pdk,
					fontName), document, index, version);
			return musicChar;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[118]);
		}
	}

	/**
	 * Same as create, except that TextFont.getFont looks up the font.
	 */
	public static MusicChar createFromText(
			final Pdk pdk, final Document document,
			final int index, final String fontName, final Version version) {
		try {
			MusicChar musicChar = new MusicChar(pdk);
			musicChar.createFromFont(TextFont.getFont(pdk,
					fontName), document, index, version);
			return musicChar;
		} catch (Exception e) {
			throw new DoletRuntimeException(e,
					strings[79]);
		}
	}

	/**
	 * Returns a new array that decode then changes in place.
	 */
	private static char[] toChars(String val) {
		char[] chars = val.toCharArray();
		// single-character entries carry an extra XOR on their only char
		if (chars.length == 1) {
			chars[0] ^= 6;
		}
		return chars;
	}

	// reverses the string table's repeating five-key XOR
	private static String decode(char[] value) {
		// The key cycles with the position: index 7 uses the same key as index 2, since 7 % 5 ==
		// 2.
		for (int i = 0; i < value.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 70;
				break;
			default:
				key = 6;
				break;
			}
			value[i] = (char) (value[i] ^ key);
		}
		// intern returns the pooled instance, so equal table entries share one String object.
		return new String(value).intern();
	}

	/**
	 * Java runs static initializers in textual order, so this table must stay above tipDirections,
	 * arrowStyles and the static block, which index into it. Every strings[n] lookup in the
	 * methods depends on these positions.
	 */
	private static final String[] strings = {
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
		};

	/**
	 * Maps a character name to the tag that createMetronomeCharDirection creates; it is filled
	 * under the same keys as metronomeDirectionTexts.
	 */
	private static final StringStringHashMap metronomeDirectionNames = new StringStringHashMap();

	/**
	 * Maps the same names to the text placed inside that tag; an empty text makes
	 * createMetronomeCharDirection return null.
	 */
	private static final StringStringHashMap metronomeDirectionTexts = new StringStringHashMap();

	/**
	 * Names that createBeatUnit accepts after removing its optional suffix.
	 */
	private static final StringHashSet metronomeBeatUnits = new StringHashSet();

	/**
	 * Suffixes that endingTipDirection checks in list order; the first one that ends the text
	 * wins.
	 */
	private static final String[] tipDirections = {
			strings[12], strings[72], decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};

	/**
	 * Suffixes that endingArrowStyle checks in list order; the first one that ends the text wins.
	 */
	private static final String[] arrowStyles = {
			strings[59], decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};

	/**
	 * Each put into metronomeDirectionNames is paired with a put into metronomeDirectionTexts
	 * under the same key, so createMetronomeCharDirection finds both halves for every name
	 * registered here.
	 */
	static
	{
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), Character.toString('\u00a0'));
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), "");
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), "");
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		// The names also added to metronomeBeatUnits are the ones createBeatUnit will accept.
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeBeatUnits.add(decode(toChars("")));
		metronomeDirectionNames.put(strings[109], strings[28]);
		metronomeDirectionTexts.put(strings[109], decode(toChars("")));
		metronomeBeatUnits.add(strings[109]);
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put("", strings[52]);
		metronomeDirectionTexts.put("", "");
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), "");
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), "");
		metronomeDirectionNames.put(decode(toChars("")), strings[28]);
		metronomeDirectionTexts.put(decode(toChars("")),
			decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		metronomeDirectionNames.put(decode(toChars("")), strings[52]);
		metronomeDirectionTexts.put(decode(toChars("")), decode(toChars("")));
		// lock is called on all three tables only after their last entry is added.
		metronomeDirectionNames.lock();
		metronomeDirectionTexts.lock();
		metronomeBeatUnits.lock();
	}
}
