package database;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds one client and one database for the lifetime of the object, and closeConnection releases
 * the client.
 */
public class MongoDB {

    private MongoClient mongoClient;
    private MongoDatabase mongoDatabase;

    public MongoDB(String connectionString, String databaseName) {
        createConnection(connectionString, databaseName);
    }

    /**
     * Any failure is printed and thrown on, so no object is made without a database.
     */
    private MongoDatabase createConnection(String connectionString, String databaseName) {
        try {
            MongoClientURI mongoClientURI = new MongoClientURI(connectionString);
            mongoClient = new MongoClient(mongoClientURI);
            mongoDatabase = mongoClient.getDatabase(databaseName);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return mongoDatabase;
    }

    public MongoDatabase getConnection(){
        return mongoDatabase;
    }

    /**
     * Always returns true, even when close threw.
     */
    public boolean closeConnection(){
        try {
            mongoClient.close();
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return true;
    }


    /**
     * This method is used to fetch Documents matching the filtered key-value pair
     * Collection.find({key1:value1, key2:value2})
     * @param collectionName
     * @param filter
     * @return The matching Documents
     */
    public List<Document> getDocuments(String collectionName, HashMap<String,Object> filter){

        MongoCollection<Document> collection = mongoDatabase.getCollection(collectionName);

        BasicDBObject searchQuery = new BasicDBObject();
        // Each entry becomes a top-level condition, and an empty map matches every document. A
        // value may itself be an operator document such as {$gt: 5}.
        for (Map.Entry<String, Object> filterOption : filter.entrySet()) {
            searchQuery.put(filterOption.getKey(), filterOption.getValue());
        }
        FindIterable documents = collection.find(searchQuery);
        // Every match is loaded into memory before returning.
        Iterator iterator = documents.iterator();

        List<Document> filteredDocuments = new ArrayList<>();
        while (iterator.hasNext()){
            filteredDocuments.add((Document)iterator.next());
        }

        return filteredDocuments;
    }

    /**
     * This method is used for getting all the filtered Documents sorted
     * in ascending or descending order based on some fields
     * Collection.find({key1:value1, key2:value2}).sort({sortField1: -1})
     * @param collectionName
     * @param filter
     * @param sort
     * @return Filtered and Sorted Documents
     */
    public List<Document> getSortedDocuments(String collectionName, HashMap<String,Object> filter,
                                             HashMap<String,Integer> sort){

        MongoCollection<Document> collection = mongoDatabase.getCollection(collectionName);

        BasicDBObject searchQuery = new BasicDBObject();
        for (Map.Entry<String, Object> filterOption : filter.entrySet()) {
            searchQuery.put(filterOption.getKey(), filterOption.getValue());
        }

        // Sort priority follows HashMap iteration order, not the caller's insertion order. So with
        // more than one sort key, which field sorts first is not under the caller's control.
        // Values are 1 for ascending and -1 for descending.
        BasicDBObject sortQuery = new BasicDBObject();
        for (Map.Entry<String, Integer> sortOption : sort.entrySet()) {
            sortQuery.put(sortOption.getKey(), sortOption.getValue());
        }
        FindIterable documents = collection.find(searchQuery).sort(sortQuery);
        Iterator iterator = documents.iterator();

        List<Document> filteredDocuments = new ArrayList<>();
        while (iterator.hasNext()){
            filteredDocuments.add((Document)iterator.next());
        }

        return filteredDocuments;
    }

    /**
     * This method is used for updating the fields and its values matching the filter

     * @param collectionName
     * @param update
     * @param filter
     * @return the number of rows updated.
     */
    public long updateDocuments(String collectionName ,HashMap<String,Object> filter, HashMap<String,Object> update ){
        MongoCollection<Document> collection = mongoDatabase.getCollection(collectionName);

        BasicDBObject searchQuery = new BasicDBObject();
        for (Map.Entry<String, Object> filterOption : filter.entrySet()) {
            searchQuery.put(filterOption.getKey(), filterOption.getValue());
        }

        BasicDBObject updateQuery = new BasicDBObject();
        for (Map.Entry<String, Object> updateOption : update.entrySet()) {
            updateQuery.put(updateOption.getKey(), updateOption.getValue());
        }
        // Only the listed fields are replaced through $set, and other fields stay as they were.
        // The count excludes matched documents that already held the same values, so five matches
        // with two unchanged returns 3.
        return collection.updateMany(searchQuery, new Document("$set", updateQuery)).getModifiedCount();
    }

    /**
     * This method is used to delete/remove the documents matching the filter
     * @param collectionName
     * @param filter
     * @return the number of documents deleted
     */
    public long deleteDocuments(String collectionName, HashMap<String,Object> filter){
        MongoCollection<Document> collection = mongoDatabase.getCollection(collectionName);

        BasicDBObject searchQuery = new BasicDBObject();
        for (Map.Entry<String, Object> filterOption : filter.entrySet()) {
            searchQuery.put(filterOption.getKey(), filterOption.getValue());
        }
        // An empty filter matches and deletes every document in the collection.
        return collection.deleteMany(searchQuery).getDeletedCount();
    }

    /**
     * This method is used to insert the documents of a JSON array into the database collection
     * @param collectionName
     * @param dataToInsert
     * @return the number of documents inserted
     * @throws ParseException
     */
    public long  insertDocument(String collectionName, String dataToInsert) throws ParseException {
        MongoCollection<Document> collection = mongoDatabase.getCollection(collectionName);
        JSONParser parser = new JSONParser();
        // The top level must be a JSON array, or the cast throws ClassCastException. Each element
        // is re-serialised and parsed as a Document, so every element must be a JSON object.
        JSONArray dataToInsertArray = (JSONArray) parser.parse(dataToInsert);
        for (Object objectToInsert : dataToInsertArray) {
            // Inserts run one at a time. If one fails, the earlier ones stay inserted and the
            // exception propagates, so a normal return means every element was inserted.
            collection.insertOne(Document.parse(objectToInsert.toString()));
        }
        return dataToInsertArray.size();
    }

}
