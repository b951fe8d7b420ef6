package com.ralvenia.spotlight.jalise.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Read-only queries over the Categories table, each turning rows into Category objects.
 */
public class PCCDbSource {
	private final String TAG = this.getClass().getSimpleName();
	
	
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Every query here takes this lock around the whole open, read and close sequence, so two
	 * threads never interleave their openDatabase and closeDatabase calls.
	 */
	private final Object lock;

	  /**
	   * Loads every row of Categories, flat, with no child lists filled in. Any exception is
	   * logged and swallowed, so the caller gets the rows read before the failure, possibly none,
	   * and never an exception.
	   */
	  public ArrayList<Category> getAllCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllCategories");
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  String selectQuery = "SELECT * FROM Categories";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			
				  if (cursor.moveToFirst()) {
					  do {
						  
						  Category category = new Category();
						  // getColumnIndex returns -1 when a column is absent, and reading index
						  // -1 throws, which ends the loop with a partial list.
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  // Only the stored value 1 counts as true; 0 and any other number give
						  // false.
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
						  
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
							
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));						
						
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  }
			  catch (Exception ex)
			  {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } 
			  finally {
				  // The cursor is closed before closeDatabase, and a failure while closing it is
				  // ignored so the database is still closed.
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  // Returned from inside the synchronized block. The list is new on each call, so
			  // callers may modify it.
			  return categories;
		  }
	}

	/**
	 * Categories that no other category names as its parent.
	 */
	  public ArrayList<Category> getAllLeafCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllLeafCategories");
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
					
				  // A row is excluded as soon as any row, including an inactive one, names its
				  // uniqueID as parent.
				  String selectQuery = "SELECT * FROM Categories a WHERE NOT EXISTS   ( SELECT * FROM Categories b  WHERE b.parent_category_id = a.uniqueID)";
	
				  
				  cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			
				  if (cursor.moveToFirst()) {
					  do {
						  
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						
						  
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }
				  else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
	
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	}
	
	/**
	 * Root categories (no parent) that have at least one child category, ordered by title.
	 */
	 public ArrayList<Category> getAllTopLevelCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllTopLevelCategories");
		ArrayList<Category> categories = new ArrayList<Category>();
		 synchronized (lock) {
			Cursor cursor = null;
			try {
				openDatabase();
				
				// A NULL parent and an empty-string parent both mark a root.
				String selectQuery = "SELECT * FROM Categories a WHERE (a.parent_category_id is null or a.parent_category_id ='')";
				// Roots with no children are left out, so a lone root appears in neither this list
				// nor the getChildCategories results.
				selectQuery += " and EXISTS   ( SELECT * FROM Categories b  WHERE b.parent_category_id = a.uniqueID)";
				
				selectQuery += " Order by title Asc" ;
				
				cursor = sqLiteDatabase.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						
						Category category = new Category();
						category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						
						String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						category.setCreatedDate(dateTime);
						
						String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						dateTime = CommonStuff.parseDateTime(updatedDate);
						category.setUpdatedDate(dateTime);
						category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  
						category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						
						
						categories.add(category);
					} while (cursor.moveToNext());
				}
				else{
					Log.d("Spotlight Log: ", "Category Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);

			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignore) {
				}
				closeDatabase();
			}
			return categories;
		 }
	}
	
	  /**
	   * Rows changed after the given update sequence number, ordered by _id.
	   */
	  public List<Category> getAllCategories(String usn) {
		  Log.d("Spotlight Log: ", TAG + "> getCategories USN" );
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  // Strictly greater, so passing the last sequence number already seen returns
				  // only newer rows. For example, usn "5" returns rows numbered 6 and up. The
				  // column's numeric affinity makes SQLite compare the bound text as a number.
				  String selectQuery = "SELECT * FROM Categories where updateSequenceNumber >? order by _id asc";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { usn });
			
				  if (cursor.moveToFirst()) {
					  do {
						
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
						
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);			
						  
						  categories.add(category);
					  } while (cursor.moveToNext());
				  }
				  else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	}
	
	  /**
	   * Returns the direct children of parentID ordered by title, each carrying its own children,
	   * so the result is the whole subtree below parentID. Each nested call takes the same lock
	   * again, which Java monitors allow for the thread that already holds it. The parent links
	   * must not form a cycle: a category that is its own ancestor recurses until
	   * StackOverflowError, which the catch (Exception) below does not catch.
	   */
	  public List<Category> getChildCategories(String parentID) {
		  Log.d("Spotlight Log: ", TAG + "> getAllCategories" );
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  // SQL "= ?" never matches a NULL parent_category_id, so root categories can't be
				  // listed through this method.
				  String selectQuery = "SELECT * FROM Categories WHERE parent_category_id=?";
				  
				  selectQuery +=" Order by title Asc";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { parentID });
			
				  if (cursor.moveToFirst()) {
					  do {
						
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  category.setCreatedDate(CommonStuff.parseDateTime(createdDate));
						  category.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
						
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  // loads the whole subtree recursively
						  List<Category> children = getChildCategories(category.getUniqueID());
						  category.setCategory(children);	
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						  
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	  }
	
	  /**
	   * Returns the category whose uniqueID equals categoryId, with its whole subtree attached.
	   * Returns null when no row matches or when reading that row fails. If several rows share the
	   * uniqueID, only the first is used.
	   */
	  public Category getCategory(String categoryId) {
		  Log.d("Spotlight Log: ", TAG + "> getCategory" );
		  Category category = null;
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  String selectQuery = "SELECT * FROM Categories WHERE uniqueID=?";
			
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { categoryId });
			
				  // On an empty result moveToFirst leaves the cursor after the last row, so the
				  // isAfterLast check is the no-match test.
				  cursor.moveToFirst();
			
				  if (cursor.isAfterLast()) {
					  Log.d("Spotlight Log: ", "Category Data is empty!");
					  // Returning from inside the try still runs the finally block, so the cursor
					  // and database are closed on this path too.
					  return null;
				  }
				
				  category = new Category();
				  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
				  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
				  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
				  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
				
				  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
								  
				  category.setCreatedDate(CommonStuff.parseDateTime(createdDate));
				  category.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
				  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
				  
				  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
				  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
				  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
				  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
				  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
				  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
				  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);	
								  
				  cursor.moveToNext();
				
				  // Runs its own query on the same lock while this cursor is still open. A failure
				  // in there is logged inside getChildCategories and yields a shorter or empty
				  // child list; it never reaches this catch.
				  List<Category> children = getChildCategories(category.getUniqueID());
				
				  category.setCategory(children);	
			  }
			  catch (Exception ex) 
			  {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } 
			  finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			  return category;
		  }
	}

}
