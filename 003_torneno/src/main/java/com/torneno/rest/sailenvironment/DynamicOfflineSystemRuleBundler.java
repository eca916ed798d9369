package com.torneno.rest.sailenvironment;

import com.torneno.suite.SuiteConfiguration;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a dynamically packaged rule bundle for SAIL supported offline functionality.
 *
 */
public final class DynamicOfflineSystemRuleBundler {
  private static final Logger LOG = LoggerFactory.getLogger(DynamicOfflineSystemRuleBundler.class);
  private static final String CONTENT = "^content/";
  /**
   * Anchored at the start, so only a leading prefix is stripped: "content/SYSTEM_SYSRULES_a"
   * becomes "SYSTEM_SYSRULES_a".
   */
  private static final Pattern CONTENT_PATTERN = Pattern.compile(CONTENT);
  private static final Set<String> SYSTEM_RULE_PACKAGE_NAMES_TO_INCLUDE = getSystemRulePackageNamesToInclude();

  private DynamicOfflineSystemRuleBundler() {
  }

  /**
   * Dynamically generates a zip file containing a subset of system rules required for offline functionality
   * @param suiteConfig SuiteConfiguration to get path to system rules
   * @return a ByteArrayOutputStream containing the rule bundle
   */
  public static ByteArrayOutputStream getRuleBundleAsStream(SuiteConfiguration suiteConfig) {
    File bundledAppsPath = suiteConfig.getAppsPath(suiteConfig.getWebInfPath());
    // File.list() returns null when the path is not a directory or cannot be read. Either way, no
    // bundle is built.
    String[] bundleFiles = bundledAppsPath != null ? bundledAppsPath.list() : null;
    if (bundleFiles == null) {
      LOG.error("Unable to locate system rules directory.");
      return null;
    }

    ByteArrayOutputStream bundleOutputStream = new ByteArrayOutputStream();
    // Closing the ZipOutputStream writes the zip central directory. The buffer is only complete
    // once this block exits, so it is returned after the try.
    try (ZipOutputStream zipOutputStream = new ZipOutputStream(bundleOutputStream)) {
      for (String filename : bundleFiles) {
        // Only files named in the include set are read; anything else in the directory is ignored.
        if (SYSTEM_RULE_PACKAGE_NAMES_TO_INCLUDE.contains(filename)) {
          addZipContentsToZip(zipOutputStream, bundledAppsPath.getPath().concat("/" + filename));
        }
      }
    } catch (IOException e) {
      LOG.error("Error while adding system rules to zip file.", e);
      return null;
    }
    return bundleOutputStream;
  }

  /**
   * Adds the rule entries of a zip file to a ZipOutputStream
   * @param outputStream the ZipOutputStream to write to
   * @param zipFilename name of the zip file to read from
   * @throws IOException If any IO read/write errors occur
   */
  private static void addZipContentsToZip(ZipOutputStream outputStream, String zipFilename)
      throws IOException {
    try (InputStream source = Files.newInputStream(Paths.get(zipFilename));
        ZipInputStream inputStream = new ZipInputStream(source)) {

      ZipEntry zipEntry;
      // putNextEntry closes the previous entry. An entry name repeated across packages throws
      // ZipException, which discards the whole bundle.
      while ((zipEntry = inputStream.getNextEntry()) != null) {
        if (!isZipEntryRule(zipEntry)) {
          continue;
        }
        Matcher m = CONTENT_PATTERN.matcher(zipEntry.getName());
        ZipEntry outZipEntry = new ZipEntry(m.replaceFirst(""));
        outputStream.putNextEntry(outZipEntry);
        // Copies only the current entry; the ZipInputStream reports end of stream at each entry
        // boundary.
        ByteStreams.copy(inputStream, outputStream);
      }
    }
  }

  /**
   * Checks if a given zip entry is a rule
   * @param zipEntry entry from the zipped system rules package
   * @return true if the zipentry is a rule, false otherwise
   */
  private static boolean isZipEntryRule(ZipEntry zipEntry) {
    // The FOLDER names also start with "content/SYSTEM_SYSRULES", so they must be excluded
    // explicitly before the prefix test.
    return !zipEntry.isDirectory() &&
        !zipEntry.getName().startsWith("content/SYSTEM_SYSRULES_FOLDER") &&
        zipEntry.getName().startsWith("content/SYSTEM_SYSRULES");
  }

  /**
   * Returns a set with all of the names of the system rule packages required for offline functionality
   * @return a set with all of the names of the system rule packages required for offline functionality
   */
  private static Set<String> getSystemRulePackageNamesToInclude() {
    return Stream.of("standard-library-sail.zip",
        "collections-util-sail.zip",
        "deprecated.zip",
        "sail-components-sail.zip")
        .collect(Collectors.toCollection(HashSet::new));
  }
}
