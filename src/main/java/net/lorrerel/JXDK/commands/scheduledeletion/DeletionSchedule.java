package net.lorrerel.JXDK.commands.scheduledeletion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.lorrerel.JXDK.commands.TimeOfDay;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.ElementMissingException;
import net.lorrerel.common.XMLHelper;

import org.xml.sax.SAXException;

/**
 * This class represents a DeletionSchedule for the server. An instance
 * of a DeletionSchedule contains any number of {@link DeletionSlot}s for each
 * {@link Weekday}, a collection of {@link DeletionRule}s and various options.<br>
 * The DeletionSchedule has a flag which is set when the DeletionSchedule has
 * the default configuration. Objects of the class {@link DeletionSchedule} are
 * used as input and output object for the JXDK command
 * <code>scheduledeletion</code>.
 * 
 * @see Weekday
 * @see java.util.EnumSet
 * @see DeletionSlot
 * @see DeletionRule
 * @see DeletionRuleDeletedMinutesAgo
 * 
 */
public class DeletionSchedule {

	/**
	 * An {@link EnumSet} that contains all {@link Weekday}s
	 */
	public static final EnumSet<Weekday> ALL_WEEK = EnumSet.allOf(Weekday.class);

	/**
	 * Days without slots have no entry at all, and readers treat a missing entry as an empty slot
	 * list.
	 */
	private final EnumMap<Weekday, TreeSet<DeletionSlot>> deletionSlotsByDay;
	/**
	 * Rules are kept in a HashSet, so a rule whose query equals an existing one is not added
	 * twice, and the serialized order is not stable.
	 */
	private final Set<DeletionRule> rules = new HashSet<DeletionRule>();
	private final boolean defaultSchedule;
	private final boolean deleteDuringBackup;
	private final boolean deleteMedia;
	/**
	 * Stored in minutes because the server's age rule uses minutes, while the constructors take
	 * days, e.g. 2 days become 2880.
	 */
	private final int deleteOlderThanMinutes;
	private final boolean byDayCapable;

	/**
	 * The default constructor of the class {@link DeletionSchedule}.
	 * 
	 * By default this instance of a {@link DeletionSchedule} presents the
	 * default schedule of the server. To change the schedule a
	 * {@link DeletionSchedule} object must be instantiated with a different
	 * constructor. There are no slots and no rules.
	 */
	public DeletionSchedule() {
		defaultSchedule = true;
		deleteDuringBackup = false;
		deleteMedia = false;
		deleteOlderThanMinutes = 0;
		deletionSlotsByDay = new EnumMap<Weekday, TreeSet<DeletionSlot>>(Weekday.class);
		byDayCapable = false;
	}

	/**
	 * This Constructor is DEPRECATED.
	 * 
	 * The Constructor of the Objects of the Class DeletionSchedule. The
	 * resulting DeletionSchedule is not by day capable.
	 * 
	 * @param deleteDuringBackup a flag whether elements should be deleted during
	 *        backups or the backup must be consistent
	 * @param deleteMedia a flag whether media shall be deleted as well
	 * @param deletedDaysAgo all elements dated older than deletedDaysAgo (days)
	 *        may be deleted
	 * 
	 * @see DeletionSlot
	 */
	@Deprecated
	public DeletionSchedule(boolean deleteDuringBackup, boolean deleteMedia, int deletedDaysAgo) {
		this.defaultSchedule = false;
		this.deleteDuringBackup = deleteDuringBackup;
		this.deleteMedia = deleteMedia;
		// The product can overflow int for very large day counts, roughly above 1491308 days.
		this.deleteOlderThanMinutes = deletedDaysAgo * 24 * 60; // hours * minutes
		this.deletionSlotsByDay = new EnumMap<Weekday, TreeSet<DeletionSlot>>(Weekday.class);
		this.byDayCapable = false;
	}

	/**
	 * The Constructor of the Objects of the Class DeletionSchedule.
	 * 
	 * @param deleteDuringBackup a flag whether elements should be deleted during
	 *        backups or the backup must be consistent
	 * @param deleteMedia a flag whether media shall be deleted as well
	 * @param deletedDaysAgo all elements dated older than deletedDaysAgo (days)
	 *        may be deleted
	 * @param byDayCapable whether the slots may differ between the weekdays
	 * 
	 * @see DeletionSlot
	 */
	public DeletionSchedule(boolean deleteDuringBackup, boolean deleteMedia,
			int deletedDaysAgo, boolean byDayCapable) {
		this.defaultSchedule = false;
		this.deleteDuringBackup = deleteDuringBackup;
		this.deleteMedia = deleteMedia;
		this.deleteOlderThanMinutes = deletedDaysAgo * 24 * 60; // hours * minutes
		this.deletionSlotsByDay = new EnumMap<Weekday, TreeSet<DeletionSlot>>(Weekday.class);
		this.byDayCapable = byDayCapable;
	}

	/**
	 * The Constructor of the Objects of the {@link DeletionSchedule} Class
	 * which takes the slots for each weekday.
	 * 
	 * @param deleteDuringBackup a flag whether elements should be deleted during
	 *        backups or the backup must be consistent
	 * @param deleteMedia a flag whether media shall be deleted as well
	 * @param deletedDaysAgo all elements dated older than deletedDaysAgo (days)
	 *        may be deleted
	 * @param deletionSlotsByDay the slots for each weekday
	 * @param byDayCapable whether the slots may differ between the weekdays
	 * 
	 * @see DeletionSlot
	 */
	private DeletionSchedule(boolean deleteDuringBackup, boolean deleteMedia,
			int deletedDaysAgo, EnumMap<Weekday, TreeSet<DeletionSlot>> deletionSlotsByDay, boolean byDayCapable) {
		this.defaultSchedule = false;
		this.deleteDuringBackup = deleteDuringBackup;
		this.deleteMedia = deleteMedia;
		this.deleteOlderThanMinutes = deletedDaysAgo * 24 * 60; // hours * minutes
		// The map is taken as is, not copied, so the parser's map becomes this schedule's state.
		this.deletionSlotsByDay = deletionSlotsByDay;
		this.byDayCapable = byDayCapable;
	}

	/**
	 * This method indicates to the caller whether this {@link DeletionSchedule}
	 * represents the default Schedule of the server or not.
	 * 
	 * @return if the current {@link DeletionSchedule} represents the default
	 *         schedule
	 */
	public boolean isDefaultSchedule() {
		return this.defaultSchedule;
	}

	/**
	 * @return a flag whether elements should be deleted during backups or the
	 *         backup must be consistent
	 */
	public boolean isDeleteDuringBackup() {
		return this.deleteDuringBackup;
	}

	/**
	 * @return Whether media shall be deleted as well
	 */
	public boolean isDeleteMedia() {
		return this.deleteMedia;
	}

	/**
	 * @return the matching minutes (the server Data) converted to days
	 */
	public int getDeleteOlderThanDays() {
		// Integer division drops partial days, e.g. 2000 minutes read back as 1 day.
		return deleteOlderThanMinutes / (24 * 60);
	}

	/**
	 * This method is DEPRECATED. <br>
	 * This method adds a {@link DeletionSlot} to the {@link DeletionSchedule}
	 * and to every {@link Weekday}. Throws an exception if the slot
	 * overlaps with another {@link DeletionSlot} for the specified day.
	 * 
	 * @param slot
	 * @throws OverlappingSlotException if the added slot overlaps with another
	 *         slot for a specified day
	 * @throws UnsupportedOperationException if this schedule is by day capable
	 */
	@Deprecated
	public void addSlot(DeletionSlot slot) throws OverlappingSlotException, UnsupportedOperationException {
		// Only schedules that are not by day capable accept a slot for the whole week.
		if (this.byDayCapable == true) {
			throw new UnsupportedOperationException("On schedules which are " +
				"by day capable this method is not supported!");
		}
		this.addSlot(slot, ALL_WEEK);
		return;
	}

	/**
	 * This method adds a {@link DeletionSlot} to the {@link DeletionSchedule}
	 * for the Weekdays passed as an argument to the method. Throws an exception
	 * if the slot overlaps with another {@link DeletionSlot} for one of the
	 * specified days; the slot stays added to the days processed before.
	 * 
	 * @param slot
	 * @param days
	 */
	public void addSlot(DeletionSlot slot, Set<Weekday> days) throws OverlappingSlotException {
		// Days are processed in turn, so a failure on a later day leaves the slot on the earlier
		// ones.
		for (Weekday day : days) {
			addSlot(slot, day);
		}
	}

	/**
	 * This method adds a {@link DeletionSlot} to the day specified by the
	 * Weekday argument of the method.
	 * 
	 * @param slot the deletion slot to add
	 * @param day the day to add the slot to
	 * @throws OverlappingSlotException if the new slot overlaps with any
	 *         existing slot for the specified {@link Weekday}
	 */
	public void addSlot(DeletionSlot slot, Weekday day) throws OverlappingSlotException {
		if (slot == null) {
			throw new IllegalArgumentException("The DeletionSlot must not be null!");
		}
		// The overlap check runs before the insert, so a rejected slot leaves the day unchanged.
		if (checkForOverlappingSlots(slot, day)) {
			// The exception names the day only when days can differ, since otherwise the overlap
			// is the same on every day.
			if (byDayCapable) {
				throw new OverlappingSlotException(slot, day);
			} else {
				throw new OverlappingSlotException(slot);
			}
		}
		TreeSet<DeletionSlot> dayslots = deletionSlotsByDay.get(day);
		if (dayslots == null) {
			dayslots = new TreeSet<DeletionSlot>();
			deletionSlotsByDay.put(day, dayslots);
		}
		dayslots.add(slot);
	}

	/**
	 * Returns a map which maps {@link DeletionSlot}s to the sets of
	 * {@link Weekday}s they are used on. The map will only contain sets with
	 * at least one Weekday. The map uses a {@link TreeMap} implementation.
	 * 
	 * @return a tree map which maps DeletionSlots to Weekdays. Every entry
	 *         contains at least one Weekday.
	 */
	public Map<DeletionSlot, EnumSet<Weekday>> getDaysBySlot() {
		// A TreeMap keeps the slots ordered by start and then stop time, and equal slots from
		// different days merge into one key.
		Map<DeletionSlot, EnumSet<Weekday>> verticalslots = new TreeMap<DeletionSlot, EnumSet<Weekday>>();
		for (Weekday day : deletionSlotsByDay.keySet()) {
			for (DeletionSlot slot : getSlots(day)) {
				if (verticalslots.containsKey(slot)) {
					verticalslots.get(slot).add(day);
				} else {
					verticalslots.put(slot, EnumSet.of(day));
				}
			}
		}
		return verticalslots;
	}

	/**
	 * This method returns a list with the {@link DeletionSlot}s used on every
	 * day of the week. The DeletionSlots of single days can be obtained by the
	 * methods {@link #getDaysBySlot()} or {@link #getSlots(Weekday)}.
	 * 
	 * @return a List with the DeletionSlots of all Weekdays
	 */
	@Deprecated
	public List<DeletionSlot> getSlots() {
		Map<DeletionSlot, EnumSet<Weekday>> vertialDays = getDaysBySlot();
		ArrayList<DeletionSlot> allDayList = new ArrayList<DeletionSlot>();
		for (DeletionSlot slot : vertialDays.keySet()) {
			// Only slots present on all seven days are returned, so slots used on some days only
			// are left out.
			if (vertialDays.get(slot).containsAll(ALL_WEEK)) {
				allDayList.add(slot);
			}
		}
		return allDayList;
	}

	/**
	 * Returns a list of {@link DeletionSlot}s which will be used for this day
	 * of the week. The list is a copy, changing it does not change this
	 * schedule.
	 * 
	 * @param day the {@link Weekday} whose deletion slots get returned
	 * @return a list with the deletion slots for the specified day
	 */
	public List<DeletionSlot> getSlots(Weekday day) {
		if (day == null) {
			throw new IllegalArgumentException("The Weekday must not be null!");
		}
		TreeSet<DeletionSlot> dayslots = deletionSlotsByDay.get(day);
		if (dayslots == null) {
			// The empty list is immutable, unlike the copy returned below, so callers must not try
			// to add to it.
			return Collections.emptyList();
		}
		List<DeletionSlot> listslots = new ArrayList<DeletionSlot>(dayslots.size());
		listslots.addAll(deletionSlotsByDay.get(day));
		return listslots;
	}

	/**
	 * Adds a {@link DeletionRule} to the {@link DeletionSchedule}.
	 * 
	 * @param rule to add to the DeletionSchedule
	 */
	public void addRule(DeletionRule rule) {
		if (rule == null) {
			throw new IllegalArgumentException("The DeletionRule must not be null!");
		}
		this.rules.add(rule);
	}

	/**
	 * Adds a Collection of {@link DeletionRule}s to the
	 * {@link DeletionSchedule}.
	 * 
	 * @param rules Iterable of DeletionRules
	 */
	public void addAllRules(Collection<DeletionRule> rules) {
		if (rules != null) {
			for (DeletionRule r : rules) {
				this.rules.add(r);
			}
		}
	}

	/**
	 * Returns the Set of {@link DeletionRule}s which are part of the
	 * {@link DeletionSchedule}. For adding {@link DeletionRule}s the methods
	 * {@link #addRule(DeletionRule)} and {@link #addAllRules(Collection)}
	 * should be used.
	 * 
	 * @return the Set of DeletionRules
	 */
	public Set<DeletionRule> getRules() {
		// This returns the live set, so changes made through it change the schedule.
		return this.rules;
	}

	/**
	 * Checks for overlapping slots in the slot list for the specified weekday.
	 * This method does not modify the contents of the current underlying slot
	 * TreeSet of this DeletionSchedule.
	 * 
	 * @param check
	 * @param day
	 * @return whether the specified slot overlaps any slots in the underlying
	 *         TreeSet.
	 */
	private boolean checkForOverlappingSlots(DeletionSlot check, Weekday day) {
		if (deletionSlotsByDay.get(day) == null) {
			return false;
		}
		// A clone is tested so the real day set is left untouched when the candidate overlaps.
		TreeSet<DeletionSlot> clonedSet = (TreeSet<DeletionSlot>) deletionSlotsByDay.get(day).clone();
		// The add fails when an equal slot, one with the same start and stop, already exists, and
		// a duplicate counts as an overlap.
		if (!clonedSet.add(check)) {
			return true;
		}
		return checkForOverlappingSlots(clonedSet);
	}

	/**
	 * Checks the sorted set of {@link DeletionSlot}s for overlapping slots.
	 * The set passed to this method is not modified.
	 * 
	 * @param slots slots of a {@link DeletionSchedule}
	 * @return whether some slots of the slots overlap
	 */
	private static boolean checkForOverlappingSlots(SortedSet<DeletionSlot> slots) {
		DeletionSlot previousSlot = null;
		for (DeletionSlot slot : slots) {
			if (previousSlot == null) {
				previousSlot = slot;
				continue;
			}
			// Slots are sorted by start time, so each one only needs checking against its
			// predecessor; a start equal to the previous stop is allowed, e.g. 1:00-2:00 then
			// 2:00-3:00.
			if (slot.getStart().compareTo(previousSlot.getStop()) < 0) {
				return true;
			}
			previousSlot = slot;
		}
		return false;
	}

	/**
	 * This method returns a map which has as key a ({@link TimeOfDay}) Object
	 * that symbolizes which {@link DeletionSlot} it belongs to, and a Set with
	 * {@link DeletionRule} objects as its value.
	 * 
	 * @return a map with {@link TimeOfDay}s as keys and Sets of
	 *         {@link DeletionRule}s as values
	 */
	private Map<TimeOfDay, Set<DeletionRule>> getBoundRules() {
		Map<TimeOfDay, Set<DeletionRule>> boundRules = new HashMap<TimeOfDay, Set<DeletionRule>>();
		for (Weekday day : deletionSlotsByDay.keySet()) {
			for (DeletionSlot s : getSlots(day)) {
				// The map is keyed by start time, so slots on different days with the same start
				// overwrite each other, and the last day processed wins.
				boundRules.put(s.getStart(), s.getRules());
			}
		}
		return boundRules;
	}

	/**
	 * Returns an XML String whose root element is {@code <DeletionOptions>}, a
	 * representation of this {@code DeletionSchedule} object. This String can
	 * be used by the command {@code scheduledeletion} to write the set
	 * parameters to the Server.
	 * 
	 * @return an XML String
	 */
	public String getXMLString() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// A default schedule is written only as the name marker; its slots, rules and options are
		// not sent.
		if (defaultSchedule == true) {
			sb.append("<DeletionOptions name=\"default\" />");
			return sb.toString();
		} else {
			sb.append("<DeletionOptions>");
			
			// Start schedule
			if (this.byDayCapable) {
				for (Weekday day : ALL_WEEK) {
					sb.append("<Schedule dayofweek=\"");
					sb.append(day.toAttribute());
					sb.append("\" breakonbackup=\"");
					// The server flag has the inverse meaning: deleting during backup means not
					// breaking on backup.
					sb.append(deleteDuringBackup ? "no" : "yes");
					sb.append("\">");
					if (deletionSlotsByDay.containsKey(day)) {						
						for (DeletionSlot s : deletionSlotsByDay.get(day)) {
							sb.append("<Slot start=\"").append(s.getStart().toServerString());
							sb.append("\" stop=\"").append(s.getStop().toServerString()).append("\"/>");
						}
					}
					sb.append("</Schedule>");
				}
			} else {
				sb.append("<Schedule breakonbackup=\"");
				sb.append(deleteDuringBackup ? "no" : "yes");
				sb.append("\">");
				Map<DeletionSlot, EnumSet<Weekday>> verticalSlots = getDaysBySlot();
				for (DeletionSlot s : verticalSlots.keySet()) {
					// Without by-day capability only slots common to all seven days are written;
					// slots used on some days only are dropped.
					if (verticalSlots.get(s).containsAll(ALL_WEEK)) {
						sb.append("<Slot start=\"").append(s.getStart().toServerString());
						sb.append("\" stop=\"").append(s.getStop().toServerString()).append("\"/>");
					}
				}
				sb.append("</Schedule>");
			}
			
			// Rules 
			sb.append("<Rules keepmedia=\"");
			// The server flag is inverted here as well: deleting media means keepmedia is "no".
			sb.append(deleteMedia ? "no" : "yes");
			sb.append("\">");
			// A value of zero means no age rule is written.
			if (deleteOlderThanMinutes > 0) {
				sb.append("<Rule name=\"age\" minutes=\"").append(deleteOlderThanMinutes).append("\" />");
			}
			for (DeletionRule r : rules) {
				// Age rules are written as a minutes attribute instead of query text.
				if (r instanceof DeletionRuleDeletedMinutesAgo) {
					sb.append("<Rule name=\"age\" minutes=\"");
					sb.append(((DeletionRuleDeletedMinutesAgo) r).getMinutes());
					sb.append("\" />");
					continue;
				}
				// The query is inserted unescaped, so it must already be valid XML content.
				sb.append("<Rule>").append(r.getQuery()).append("</Rule>");
			}
			Map<TimeOfDay, Set<DeletionRule>> boundRules = getBoundRules();
			for (TimeOfDay k : boundRules.keySet()) {
				for (DeletionRule r : boundRules.get(k)) {
					sb.append("<Rule bindtoslot=\"");
					sb.append(k.toServerString()).append("\" >");
					sb.append(r.getQuery()).append("</Rule>");
				}
			}
			sb.append("</Rules>");
			sb.append("</DeletionOptions>");
		}
		return sb.toString();
	}

	/**
	 * This Method is DEPRECATED. <br>
	 * Reconstructs a {@link DeletionSchedule} object from the XML String
	 * passed.
	 * 
	 * @param xml an XML String which contains the description of a
	 *        {@link DeletionSchedule} object
	 * @return the {@link DeletionSchedule} object that describes the XML String
	 */
	@Deprecated
	static DeletionSchedule getDeletionScheduleFromXMLString(String xml) {
		return getDeletionScheduleFromXMLString(xml, false);
	}

	/**
	 * Reconstructs a {@link DeletionSchedule} object from the XML String
	 * passed. For each <code>{@literal <}Schedule{@literal >}</code> element 
	 * the <code>dayofweek</code> is read out. As long as no weekday has been
	 * read, the {@link DeletionSlot}s will be added to all Weekdays of the
	 * resulting {@link DeletionSchedule}.
	 * 
	 * @param xml an XML String which contains the description of a
	 *        {@link DeletionSchedule} object
	 * @param forceIsByDayCapable flag to indicate whether the resulting {@link DeletionSchedule}
	 * 			will be by day capable. A "default" or empty <code>dayofweek</code>
	 * 			in the XML String makes it by day capable as well.
	 * @return the {@link DeletionSchedule} object that describes the XML String
	 */
	static DeletionSchedule getDeletionScheduleFromXMLString(String xml, boolean forceIsByDayCapable) {
		// A null or empty input yields the default schedule instead of an error.
		if (xml == null || xml.isEmpty()) {
			return new DeletionSchedule();
		}
		Weekday day = null;
		boolean breakOnBackup = true;
		boolean keepMedia = true;
		int minutes = 0;
		// the slots read for each weekday
		EnumMap<Weekday, TreeSet<DeletionSlot>> deletionSlotsByDay = 
				new EnumMap<Weekday, TreeSet<DeletionSlot>>(Weekday.class);
		// the slots by their start time, used to bind the rules to their slots
		Map<TimeOfDay, DeletionSlot> slots = new HashMap<TimeOfDay, DeletionSlot>();
		// The global rules that are not bound to a slot
		List<DeletionRule> globalrules = new ArrayList<DeletionRule>();
		XMLHelper root = null;
		try {
			root = XMLHelper.getDocumentRoot(xml);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("XML String could not be parsed!", ioe);
		} catch (SAXException saxe) {
			throw new IllegalArgumentException("XML String could not be parsed!", saxe);
		}
		// Check for default tag
		if (root.hasAttribute("name")) {
			try {
				String att = root.getAttribute("name");
				if (att.equals("default")) {
					return new DeletionSchedule();
				}
			} catch (AttributeMissingException ame) {
				// This CANNOT happen because of the if statement
				throw new AssertionError();
			}
		}
		// get the slots. iterate over every <Schedule>
		XMLHelper[] schedules = root.getChildrenByTagName("Schedule");
		if (schedules.length == 0) {
			throw new IllegalArgumentException("XML String does not contain " +
					"<Schedule> element!");
		}
		// The day variable keeps its value across Schedule elements, so a Schedule without
		// dayofweek that follows a dated one is assigned to that same day.
		for (XMLHelper schedule : schedules) {
			try {
				if (schedule.hasAttribute("dayofweek")) {
					try {
						String att = schedule.getAttribute("dayofweek");
						try {
							day = Weekday.fromAttribute(att);
						} catch (IllegalArgumentException iae) {
							// a "default" or empty day marks the schedule as by day capable
							if (att.equals("default") || att.equals("")) {
								// The method parameter is reassigned, so this flag carries into
								// the constructed schedule.
								forceIsByDayCapable = true;
							} else {
								throw iae;
							}
						}
					} catch (AttributeMissingException ame) {
					}
				}
				if (schedule.hasAttribute("breakonbackup")) {
					String att = schedule.getAttribute("breakonbackup");
					if (att.equals("yes")) {
						breakOnBackup = true;
					} else {
						breakOnBackup = false;
					}
				}
			} catch (AttributeMissingException ame) {
				// This CANNOT happen, because of the hasAttribute methods
				throw new AssertionError();
			}
			XMLHelper[] slotelems = schedule.getChildrenByTagName("Slot");
			// A Schedule without slots leaves earlier entries for its day untouched.
			if (slotelems.length == 0) {
				// no slots to add for this schedule
			} else {
				TreeSet<DeletionSlot> dayslots = new TreeSet<DeletionSlot>();
				try {
					for (XMLHelper s : slotelems) {
						String att = s.getAttribute("start");
						TimeOfDay start = new TimeOfDay(att);
						att = s.getAttribute("stop");
						TimeOfDay stop = new TimeOfDay(att);
						DeletionSlot slot = new DeletionSlot(start, stop);
						dayslots.add(slot);
						// The map is keyed by start time across all schedules, so a later slot
						// with the same start replaces an earlier one as the binding target.
						slots.put(start, slot);
					}
				} catch (AttributeMissingException ame) {
					throw new IllegalArgumentException("XML String could not be parsed!", ame);
				} catch (MalformedDataException mde) {
					throw new IllegalArgumentException("XML String could not be parsed!", mde);
				}
				if (day == null) {
					// put the slots to every weekday
					for (Weekday d : ALL_WEEK) {
						// Each day gets its own TreeSet copy, so a later add through one day
						// changes only that day.
						deletionSlotsByDay.put(d, new TreeSet<DeletionSlot>(dayslots));
					}
				} else {
					deletionSlotsByDay.put(day, dayslots);
				}
			}						
		}
		// read rules
		try {
			if (!root.hasChild("Rules")) {
				// A missing Rules element raises AssertionError instead of
				// IllegalArgumentException.
				throw new AssertionError();
			}
			XMLHelper rules = root.getChildByTagName("Rules");
			if (rules.hasAttribute("keepmedia")) {
				String att = rules.getAttribute("keepmedia");
				if (att.equals("yes")) {
					keepMedia = true;
				} else {
					keepMedia = false;
				}
			}
			XMLHelper[] ruleelems = rules.getChildrenByTagName("Rule");
			for (XMLHelper r : ruleelems) {
				if (r.hasAttribute("bindtoslot")) {
					String att = r.getAttribute("bindtoslot");
					TimeOfDay start = new TimeOfDay(att);
					// A bound rule whose start matches no parsed slot is silently dropped.
					if (slots.containsKey(start)) {
						DeletionSlot s = slots.get(start);
						if (r.hasAttribute("name")) {
							att = r.getAttribute("name");
							if (att.equals("age")) {
								att = r.getAttribute("minutes");
								// A missing minutes attribute raises AttributeMissingException,
								// and a non-numeric value raises NumberFormatException, which is
								// not wrapped.
								s.addRule(new DeletionRuleDeletedMinutesAgo(Integer.parseInt(att)));
							}
						} else {
							s.addRule(new DeletionRule(r.getContent()));
						}
					}
					// TODO what to do if an invalid value has been entered
					// for the slot start time in bindtoslot? ATM nothing
				} else {
					if (r.hasAttribute("name")) {
						String att = r.getAttribute("name");
						if (att.equals("age")) {
							att = r.getAttribute("minutes");
							// Only the last global age rule is kept, and the value is later
							// truncated to whole days.
							minutes = Integer.parseInt(att);
						}
					} else {
						r.getContent();
						globalrules.add(new DeletionRule(r.getContent()));
					}
				}
			}
		} catch (AttributeMissingException ame) {
			throw new IllegalArgumentException("XML String could not be parsed!", ame);
		} catch (ElementMissingException eme) {
			throw new IllegalArgumentException("XML String could not be parsed!", eme);
		} catch (MalformedDataException mde) {
			throw new IllegalArgumentException("XML String could not be parsed!", mde);
		}
		// Truncated to whole days because the constructor takes days and multiplies back, e.g. 90
		// minutes become 0 and no age rule is written.
		int days = minutes / (24 * 60);
		// check the new DeletionSchedule for overlapping slots
		for (TreeSet<DeletionSlot> s : deletionSlotsByDay.values()) {
			// The parsed slots bypassed addSlot, so overlaps are checked here, once per day set.
			if (checkForOverlappingSlots(s)) {
				throw new IllegalArgumentException(
						"Deletion Schedule contains overlapping slots!");
			}
		}
		return new DeletionSchedule(!breakOnBackup, !keepMedia, days, deletionSlotsByDay, forceIsByDayCapable);
	}

	/**
	 * Enumeration to represent the Weekdays of the week.
	 * 
	 */
	public enum Weekday {

		/**
		 * Monday Enum instance
		 */
		MONDAY("monday"),
		/**
		 * Tuesday Enum instance
		 */
		TUESDAY("tuesday"),
		/**
		 * Wednesday Enum instance
		 */
		WEDNESDAY("wednesday"),
		/**
		 * Thursday Enum instance
		 */
		THURSDAY("thursday"),
		/**
		 * Friday Enum instance
		 */
		FRIDAY("friday"),
		/**
		 * Saturday Enum instance
		 */
		SATURDAY("saturday"),
		/**
		 * Sunday Enum instance
		 */
		SUNDAY("sunday");

		private final String attribute;

		/**
		 * Filled in a static block because enum constructors cannot access static fields, which
		 * are still null during constant construction.
		 */
		private static final Map<String, Weekday> serverStringToEnum = new HashMap<String, Weekday>();

		static {
			for (Weekday day : values()) {
				serverStringToEnum.put(day.toAttribute(), day);
			}
		}

		Weekday(String attribute) {
			this.attribute = attribute;
		}

		public String toAttribute() {
			return attribute;
		}

		public static Weekday fromAttribute(String attribute) {
			// An empty string is rejected here as well, and the parser relies on that to detect an
			// empty dayofweek.
			if (attribute == null || attribute.isEmpty()) {
				throw new IllegalArgumentException("Argument null or empty!");
			}
			Weekday day = serverStringToEnum.get(attribute);
			if (day == null) {
				throw new IllegalArgumentException("\"" + attribute +
						"\" can be converted to a Weekdays instance!");
			}
			return day;
		}
	}

}
