/*
 * Hands out unique, increasing IDs from a SEQUENCE table that holds one row per upper-cased
 * sequence name. generateID asks getSynchronizedSequenceNumber for the next number and puts any
 * configured prefix in front of it. Inside one transaction, that method reads the row with
 * getSequenceNumber. It then either inserts the row with createNewSequence or advances it with
 * updateSequence, and it retries when the insert or the conditional update affects no row. The
 * start value and the step come from the db.sequence.id.start.value and
 * db.sequence.id.increment.by settings.
 */
package com.ecommerce.helper;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import org.apache.log4j.Logger;

public class SequenceHelper extends ParentHelper {
  static Class sequenceHelperClass;

  private static final Logger logger = Logger.getLogger(((sequenceHelperClass != null) ? sequenceHelperClass
      : (sequenceHelperClass = classForName("com.ecommerce.helper.SequenceHelper"))));

  /**
   * Sentinel returned by getSequenceNumber when no row matches, kept apart from real counter
   * values.
   */
  private final long SEQUENCE_NOT_FOUND = -99999L;

  static Class midiSequenceClass;

  public SequenceHelper() {
  }

  public SequenceHelper(DatabaseManager dbManager) {
    super(dbManager);
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Returns false instead of throwing when the insert fails for any reason, including another
   * writer inserting the same name first, so the caller's loop re-reads and retries.
   */
  private boolean createNewSequence(String sequenceName) throws ECException {
    boolean created = false;
    try {
      String sql = "INSERT INTO SEQUENCE(SEQNAME, SEQNUMBER) VALUES(?, ?)";

      String[] columnsValue = { "", "1" };

      columnsValue[0] = sequenceName.toUpperCase();
      columnsValue[1] = Configuration.get("db.sequence.id.start.value");

      // The codes are java.sql.Types values: 12 is VARCHAR for the name and 4 is INTEGER for the
      // start number.
      int[] sqlTypeOfArguments = { 12, 4 };

      int count = getBroker().executeUpdate(sql, columnsValue, sqlTypeOfArguments);
      created = (count == 1);
    } catch (Exception e) {
      logger.error(e);
    } finally {
      close();
    }
    return created;
  }

  /**
   * With the setting sequence.id.prefix.ORDER set to "ORD", calling generateID("order") on a
   * sequence now at 41 with step 1 returns "ORD42". Without a prefix it returns "42".
   */
  public String generateID(String sequenceName) throws ECException {
    String id = "";

    String prefix = Configuration.get("sequence.id.prefix." + sequenceName.toUpperCase());

    long seqNumber = getSynchronizedSequenceNumber(sequenceName);

    if (seqNumber < 0L) {
      throw new ECException("\u4e0d\u80fd\u751f\u6210ID\u3002");
    }
    if (prefix != null && prefix.length() > 0) {
      id = prefix;
    }

    id = id + String.valueOf(seqNumber);

    return id;
  }

  public final Class getDataClass() {
    if (midiSequenceClass != null)
      return midiSequenceClass;
    else
      return midiSequenceClass = classForName("javax.sound.midi.Sequence");
  }

  /**
   * Names are upper-cased on both read and write, so "order" and "ORDER" share one row.
   */
  private long getSequenceNumber(String sequenceName) throws ECException {
    try {
      String sql = "SELECT SEQNUMBER FROM SEQUENCE WHERE SEQNAME = ?";

      String[] columnsValue = { "" };
      columnsValue[0] = sequenceName.toUpperCase();

      int[] sqlTypeOfArguments = { 12 };

      getBroker().performPreparedSQL(sql, columnsValue, sqlTypeOfArguments);

      String[] rowData = getBroker().fetchNextRow();

      if (rowData == null)
        return SEQUENCE_NOT_FOUND;

      // A non-numeric SEQNUMBER makes parseLong throw, which is wrapped as ECException and ends
      // the caller's retry loop.
      return Long.parseLong(rowData[0]);
    } catch (Exception ex) {
      logger.error("\u83b7\u53d6\u4e3b\u952e\u503c\u5f02\u5e38\u3002", ex);
      throw new ECException(ex);
    } finally {
      close();
    }
  }

  /**
   * Synchronization only serializes calls on this instance. Across instances or processes, the
   * UPDATE that matches the old SEQNUMBER decides which writer wins.
   */
  protected synchronized long getSynchronizedSequenceNumber(String sequenceName) throws ECException {
    long threshold = Long.parseLong(Configuration.get("db.sequence.id.start.value"));

    long nextNumber = threshold;
    boolean commited = false;
    // Caps the attempts at 5000 so that constant contention cannot loop forever.
    int counter = 5000;
    try {
      startTransaction();
      // Retry until the sequence row is created or updated without a concurrent change
      while (((commited == false) && (counter > 0))) {
        counter--;
        long currentNumber = getSequenceNumber(sequenceName);
        if (currentNumber == SEQUENCE_NOT_FOUND) {
          // The 20-character limit is only checked when the row is missing, so names already
          // stored are not re-checked.
          if (sequenceName.length() > 20) {
            currentNumber = -1L;
            logger.error("\u8868\u540d\u4e0d\u80fd\u5927\u4e8e20\u4e2a\u5b57\u7b26\uff01");
            throw new ECException("\u8868\u540d\u4e0d\u80fd\u5927\u4e8e20\u4e2a\u5b57\u7b26\uff01");
          } else {
            // A newly created sequence returns the start value itself, because nextNumber was set
            // to threshold before the loop.
            commited = createNewSequence(sequenceName);
            if (commited)
              currentNumber = threshold;
          }
        } else {
          commited = updateSequence(sequenceName, currentNumber);

          // Computed even when the update failed. The loop then runs again, and nextNumber is
          // overwritten from a fresh read.
          currentNumber += Long.parseLong(Configuration.get("db.sequence.id.increment.by"));

          nextNumber = currentNumber;
        }
      }

      // The commit happens before the counter check, so an exhausted retry still commits and then
      // throws from inside the try, which triggers the rollback path.
      commitTransaction();

      if (counter <= 0) {
        throw new ECException("\u4e0d\u80fd\u751f\u6210ID\u3002");
      }
    } catch (Exception e) {
      logger.error("\u83b7\u5f97\u8868\u952e\u503c\u5f02\u5e38", e);
      rollbackTransaction();
      throw new ECException(e);
    }
    return nextNumber;
  }

  /**
   * Compare-and-set step: for example, with the current value 41 and step 1, this sets SEQNUMBER
   * to 42 only where it still equals 41. Zero rows updated means another writer moved it first.
   */
  private boolean updateSequence(String sequenceName, long currentNumber) throws ECException {
    boolean updated = false;
    try {
      currentNumber += Long.parseLong(Configuration.get("db.sequence.id.increment.by"));

      // Only matches if SEQNUMBER still holds the value read before
      String sql = "UPDATE SEQUENCE SET SEQNUMBER = ? WHERE SEQNAME = ? AND SEQNUMBER = ?";

      String[] columnsValue = { "", "", "" };

      columnsValue[0] = String.valueOf(currentNumber);
      columnsValue[1] = sequenceName.toUpperCase();

      // Subtracting the step again restores the value originally read, which is the one the WHERE
      // clause must match.
      columnsValue[2] = String.valueOf(currentNumber
          - Long.parseLong(Configuration.get("db.sequence.id.increment.by")));

      int[] sqlTypeOfArguments = { 4, 12, 4 };

      int count = getBroker().executeUpdate(sql, columnsValue, sqlTypeOfArguments);
      updated = (count == 1);
    } catch (Exception e) {
      logger.error(e);
    } finally {
      close();
    }
    return updated;
  }
}
