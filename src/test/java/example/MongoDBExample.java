/*
 * Takes one books collection through insert, sorted query, update, read and delete, logging each
 * result. It works against the connection and database named in the environment properties that
 * BaseTest loads at suite start.
 */
package example;

import base.BaseTest;
import database.MongoDB;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.json.simple.parser.ParseException;
import org.testng.annotations.Test;

/**
 * Example of the MongoDB helper. Start the stand-in server first, then run
 * mvn test -Dtest=MongoDBExample (see README.md).
 */
public class MongoDBExample extends BaseTest {

    private static final Logger LOGGER = LogManager.getLogger(MongoDBExample.class);

    @Test
    public void insertFindUpdateAndDeleteBooks() throws ParseException {
        // Both values come from prop, so the run targets whichever environment file the
        // configuration reader loaded.
        MongoDB mongoDB = new MongoDB(prop.getProperty("mongodb.connectionString"), prop.getProperty("mongodb.database"));
        LOGGER.info("Inserted: {}", mongoDB.insertDocument("books",
                "[{\"title\":\"Dune\",\"year\":1965},{\"title\":\"Emma\",\"year\":1815},{\"title\":\"Ubik\",\"year\":1969}]"));

        HashMap<String, Object> filter = new HashMap<>();
        // Dune (1965) and Ubik (1969) pass $gt 1900 but Emma (1815) does not; -1 lists Ubik before
        // Dune.
        filter.put("year", new Document("$gt", 1900));
        HashMap<String, Integer> sort = new HashMap<>();
        sort.put("year", -1);
        LOGGER.info("After 1900, newest first: {}", mongoDB.getSortedDocuments("books", filter, sort));

        HashMap<String, Object> update = new HashMap<>();
        // The same map serves first as the update and then as a filter: once read is true on Dune
        // and Ubik, the read query and the delete both hit those two, leaving Emma.
        update.put("read", true);
        LOGGER.info("Updated: {}", mongoDB.updateDocuments("books", filter, update));
        LOGGER.info("Read: {}", mongoDB.getDocuments("books", update));
        LOGGER.info("Deleted: {}", mongoDB.deleteDocuments("books", update));
        LOGGER.info("Left: {}", mongoDB.getDocuments("books", new HashMap<>()));
        mongoDB.closeConnection();
    }

}
