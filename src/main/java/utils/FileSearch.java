package utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the path of every file with the given name in a folder and all folders below it.
 */
public class FileSearch {

	private final List<String> result = new ArrayList<>();

	public void searchDirectory(File directory, String fileName) {
		File[] files = directory.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				searchDirectory(file, fileName);
			else if (file.getName().equals(fileName))
				result.add(file.getAbsolutePath());
		}
	}

	public List<String> getResult() {
		return result;
	}

}
