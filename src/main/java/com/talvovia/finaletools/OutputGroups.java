package com.talvovia.finaletools;

import java.util.ArrayList;

import org.w3c.dom.Document;

final class OutputGroups {
	private final Pdk fx;
	private final Version version;
	private final Document doc;
	private final short instruments;
	private final short[] firstMeas;
	private final ArrayList<ArrayList<GroupSpec>> groupsPerStartSlot;
	
	/**
	 * Groups to output, in the order they were accepted.
	 */
	private final ArrayList<GroupSpec> globalGroups=new ArrayList<GroupSpec>();
	
	private static final String[] messages = { decode(""), decode(""), decode(""), decode("") };
	
	OutputGroups(final Pdk fx, final Version version, final Document doc, final short instruments) {
		this.fx = fx;
		this.version = version;
		this.doc = doc;
		this.instruments = instruments;
		firstMeas = new short[instruments+1];
		groupsPerStartSlot = new ArrayList<ArrayList<GroupSpec>>(instruments+1);
		for (short i = 0; i <= instruments; i++) {
			groupsPerStartSlot.add(new ArrayList<GroupSpec>());
		}
	}
	
	private int indexOfDuplicate(GroupSpec gs, int slot) {
		try {
			if (slot < 0 || slot > instruments) return -1;
			if (groupsPerStartSlot.get(slot).isEmpty()) return -1;
			// Is gs a duplicate of an existing group?
			for (int i = 0, endSize = groupsPerStartSlot.get(slot).size(); i<endSize; ++i) {
				if (gs.sameForXml(groupsPerStartSlot.get(slot).get(i))) return i;
			}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, messages[2]);
		}
		return -1;
	}
	
	void initialize() {
		try {
			boolean scanningForMore = true;
			short cmper1 = 0;
			short cmper2 = 0;
			while (scanningForMore) {
				GroupSpec gs = new GroupSpec(fx, version);
				gs.setDocument(doc);
				scanningForMore = gs.next(cmper1, cmper2);
				if (scanningForMore) {
					cmper1 = gs.getCmper1(); // update the "start at" position for the next call to "next()"
					cmper2 = gs.getCmper2();
					if (cmper1 > 0) scanningForMore = false; // are there no more groups in this document?
				}
				if (scanningForMore) {
					if (version.LT(Version.FIN_2011)) {
						// Before Finale 2011 every group is taken as global in scope.
						globalGroups.add(gs);
					} else {
						short startSlot = fx.instToSlot(gs.getStartInst());
						short endSlot = fx.instToSlot(gs.getEndInst());
						// Clamp the slot numbers to the valid range
						if (startSlot<1) startSlot=1;
						if (endSlot>instruments) endSlot=instruments;
						if (gs.getStartMeas() == 1) {
							// If this group starts in the first measure, ensure it is not a duplicate
							// of a group already starting at the same slot.
							// anywhere we add a group here, we will also have to add it to groupsPerStartSlot
							int duplicate = -1;
							if (((duplicate = indexOfDuplicate(gs, startSlot))<0)) {
								// Move this group to the 'global' list, and add it to
								// the list for detection of duplicates at this startSlot.
								globalGroups.add(gs);
								groupsPerStartSlot.get(startSlot).add(gs);
								// mark the first measure for each relevant part
								for (int j = startSlot; j <= endSlot; ++j) firstMeas[j] = 1;
							} else {
								// This group is a duplicate of the one at index "duplicate"
								// in groupsPerStartSlot.  Here, I will replace the one in groupsPerStartSlot.get(startSlot)
								// at index "duplicate" with "gs", and also replace the one with the same cmper1
								// and cmper2 in globalGroups.
								// Start by locating the item in globalGroups.
								GroupSpec replacedGroup=groupsPerStartSlot.get(startSlot).get(duplicate);
								int globalIndex=-1;
								for (int k=0, gSize=globalGroups.size(); k<gSize; ++k) {
									GroupSpec globalGroup=globalGroups.get(k);
									if ((globalGroup.getCmper1()==replacedGroup.getCmper1())&&(globalGroup.getCmper2()==replacedGroup.getCmper2())) {
										globalIndex=k;
										break;
									}
								}
								// replace the item in groupsPerStartSlot.get(startSlot) at index "duplicate" with
								// "gs"
								groupsPerStartSlot.get(startSlot).set(duplicate, gs);
								// globalIndex should be >=0.  Just in case it isn't, confirm
								if (globalIndex>=0) {
									globalGroups.set(globalIndex, gs);
								}
							}
						} else {
							// This group doesn't start in the first measure.
							boolean append = true;
							// If a part in the range already has groups starting at a different measure, don't insert anything.
							for (int j = startSlot; j <= endSlot; ++j) {
								if ((firstMeas[j] != 0) && (firstMeas[j] != gs.getStartMeas())) append = false;
							}
							// If append is still true, there aren't any conflicting groups on this range.
							if (append) {
								// confirm that this isn't the same as existing group
								if (indexOfDuplicate(gs, startSlot)<0) {
									// This is not a duplicate of an existing group.
									// Move this group to the 'global' list, and add it to
									// the list for detection of duplicates at this startSlot
									globalGroups.add(gs);
									groupsPerStartSlot.get(startSlot).add(gs);
									// mark the starting measures
									for (int j = startSlot; j <= endSlot; ++j) firstMeas[j] = gs.getStartMeas();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new DoletRuntimeException(e, messages[1]);
		}
	}
	int getCount() {
		try {
			return (globalGroups == null)?0:globalGroups.size();
		} catch (Exception e) {
			throw new DoletRuntimeException(e, messages[3]);
		}
	}
	GroupSpec getGroup(int index) {
		try {
			if (globalGroups == null) {
				return null;
			}
			if (index < 0 || index >= globalGroups.size()) {
				return null;
			}
			return globalGroups.get(index);
		} catch (Exception e) {
			throw new DoletRuntimeException(e, messages[0]);
		}
	}
	
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ magic(i));
		}
		return new String(chars).intern();
	}
	
	private static int magic(int i) {
		switch (i % 5) {
		case 0: return 75;
		case 1: return 59;
		case 2: return 39;
		case 3: return 79;
		default: return 7;
		}
	}
}
