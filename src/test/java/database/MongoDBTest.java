/*
 * Exercises the MongoDB helper against an in-memory MongoServer that is bound once for the whole
 * class. Before every method the people collection is dropped and refilled with Ann (age 3, team
 * a), Bob (1, b) and Cy (2, a), and each test's expected names, counts and orders come from these
 * values. The helper takes plain maps for filters, sort orders and updates, and returns the
 * matching documents or a count.
 */
package database;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.json.simple.parser.ParseException;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class MongoDBTest {

    private MongoServer server;
    private String connectionString;
    private MongoDB mongoDB;

    @BeforeClass
    public void startServer() {
        server = new MongoServer(new MemoryBackend());
        // The connection string is known only after binding, and it is kept so that a test can
        // open a second helper on the same server.
        connectionString = server.bindAndGetConnectionString();
        mongoDB = new MongoDB(connectionString, "test");
    }

    /**
     * alwaysRun makes this cleanup happen even when a test or a setup method fails.
     */
    @AfterClass(alwaysRun = true)
    public void stopServer() {
        mongoDB.closeConnection();
        server.shutdownNow();
    }

    @BeforeMethod
    public void insertPeople() throws ParseException {
        // Dropping first stops inserts from piling up, so every test sees exactly three documents
        // and no earlier update or delete carries over.
        mongoDB.getConnection().getCollection("people").drop();
        mongoDB.insertDocument("people", "[{\"name\":\"Ann\",\"age\":3,\"team\":\"a\"},"
                + "{\"name\":\"Bob\",\"age\":1,\"team\":\"b\"},{\"name\":\"Cy\",\"age\":2,\"team\":\"a\"}]");
    }

    /**
     * Wraps the immutable Map.of result in a HashMap because the helper takes HashMap and tests
     * add more entries with put.
     */
    private static HashMap<String, Object> filter(String key, Object value) {
        return new HashMap<>(Map.of(key, value));
    }

    /**
     * Keeps each document's name in result order, so list equality also checks the ordering.
     */
    private static List<Object> names(List<Document> documents) {
        return documents.stream().map(document -> document.get("name")).collect(Collectors.toList());
    }

    @Test
    public void connectionGivesTheNamedDatabaseUntilClosed() {
        // A second helper on another database, closed here so the shared helper stays open for the
        // other tests; after closing, reads are expected to throw IllegalStateException.
        MongoDB other = new MongoDB(connectionString, "other");
        assertEquals(other.getConnection().getName(), "other");
        assertTrue(other.closeConnection());
        assertThrows(IllegalStateException.class, () -> other.getDocuments("people", new HashMap<>()));
    }

    @Test
    public void insertDocumentInsertsEachObjectOfTheArray() throws ParseException {
        // The count 2 equals the array length, one document per object; text that is not JSON is
        // expected to surface as ParseException.
        assertEquals(mongoDB.insertDocument("inserted", "[{\"n\":1},{\"n\":2}]"), 2);
        assertEquals(mongoDB.getConnection().getCollection("inserted").countDocuments(), 2);
        assertThrows(ParseException.class, () -> mongoDB.insertDocument("inserted", "not json"));
    }

    @Test
    public void getDocumentsMatchesEveryFilterEntry() {
        HashMap<String, Object> filter = filter("team", "a");
        // Every entry must match: team a gives Ann and Cy, and age 3 narrows that to Ann.
        filter.put("age", 3);
        assertEquals(names(mongoDB.getDocuments("people", filter)), List.of("Ann"));
        assertEquals(mongoDB.getDocuments("people", new HashMap<>()).size(), 3);
        // Values may be query operators; $gt 1 keeps ages 3 and 2, and the expected order Ann then
        // Cy is insertion order.
        assertEquals(names(mongoDB.getDocuments("people", filter("age", new Document("$gt", 1)))), List.of("Ann", "Cy"));
    }

    @Test
    public void getSortedDocumentsSortsTheMatchesBothWays() {
        HashMap<String, Integer> ascending = new HashMap<>(Map.of("age", 1));
        HashMap<String, Integer> descending = new HashMap<>(Map.of("age", -1));
        // Team a matches Ann (3) and Cy (2); 1 sorts age upward to give Cy, Ann, and -1 reverses
        // that.
        assertEquals(names(mongoDB.getSortedDocuments("people", filter("team", "a"), ascending)), List.of("Cy", "Ann"));
        assertEquals(names(mongoDB.getSortedDocuments("people", filter("team", "a"), descending)), List.of("Ann", "Cy"));
    }

    @Test
    public void updateDocumentsSetsTheFieldsAndCountsOnlyChangedDocuments() {
        // Ann already has age 3, so only Cy changes, and the expected 1 is the count of modified
        // documents rather than the 2 that match.
        assertEquals(mongoDB.updateDocuments("people", filter("team", "a"), filter("age", 3)), 1);
        Document cy = mongoDB.getDocuments("people", filter("name", "Cy")).get(0);
        assertEquals(cy.get("age"), 3);
        // Team is unchanged, so the update sets the given fields instead of replacing the whole
        // document.
        assertEquals(cy.get("team"), "a");
    }

    @Test
    public void deleteDocumentsRemovesTheMatches() {
        // Ann and Cy are removed, giving a count of 2 and leaving only Bob.
        assertEquals(mongoDB.deleteDocuments("people", filter("team", "a")), 2);
        assertEquals(names(mongoDB.getDocuments("people", new HashMap<>())), List.of("Bob"));
    }

}
