package oracle.mds.internal.persistence.file;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.mds.internal.util.FileUtils;
import oracle.mds.query.NameCondition;

// Utility class -- search a directory for document names matching a given pattern
abstract class SearchStrategy {

    /**
     * Matches the whole file name against the pattern, ignoring case. Each '%' becomes the regex
     * \S*, so "%.xml" becomes "\S*.xml" and matches "Page1.XML". Any other regex characters in the
     * pattern keep their regex meaning, so '.' matches any one character.
     */
    static boolean filesMatch(String file, String pattern) {
        // Substitute the regex '\S*' for the SQL '%' wildcard
        if (pattern.indexOf('%') >= 0) {
            // The replacement "\\\\S*" in the source is the string \\S*. replaceAll turns that
            // into a literal backslash followed by S*, so the compiled regex contains \S*.
            pattern = pattern.replaceAll("%","\\\\S*");
        }
        
        Pattern docPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

        Matcher docMatcher = docPattern.matcher(file);
        if (docMatcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Refine a previously filtered set of document names based on further
     * filter conditions.
     * 
     * @param oldSet Orignal set of document names
     * 
     * @param packagePath New package path to filter
     * 
     * @param namePattern New name pattern to filter
     * 
     * @param matchSubdirectory Descend into target package's subdirectories
     * 
     * @return Set of document names that match new parameters
     */
    protected Set filterFileList(Set oldSet, String packagePath, String namePattern, 
            boolean  matchSubdirectory) {

        // Returns a new sorted set and leaves oldSet unchanged; an empty oldSet gives an empty
        // result. Every entry must contain a '/', because the split at the last '/' calls
        // substring(0, -1) when there is none, and that throws.
        Set matchingFiles  = new TreeSet();
        if (oldSet.size() > 0) {
            for (Iterator it = oldSet.iterator(); it.hasNext(); ) {
                String srcName = (String) it.next();
                int dirEnd = srcName.lastIndexOf("/");
                String pathString = srcName.substring(0, dirEnd);
                String name = srcName.substring(dirEnd+1);
                
                if (filesMatch(name,namePattern)) {
                    // The file name matches the new filter pattern. If we match
                    // subdirectories, make sure the package is contained in the 
                    // new package.  Otherwise, the pacakge path must match exactly
                    if ((matchSubdirectory && pathString.startsWith(packagePath)) ||
                        pathString.equalsIgnoreCase(packagePath)) {
                        matchingFiles.add(srcName);
                    }
                } else {
                    // Not matching the filename pattern.  Does it at least match the first part??
                    if (pathString.startsWith(srcName)) {
                        matchingFiles.add(srcName);
                    }
                }
            }
        }
        return matchingFiles;
    }


    /**
     * Only the first condition scans the file system; later conditions only narrow that result, so
     * the order of the list decides how much is scanned. With a single condition, matches go
     * straight into searchAcceleratorSet and res stays empty, so addToList is skipped. An empty
     * list adds nothing.
     */
    void findFiles(List pFileNameConditions, Set searchAcceleratorSet) {

        Set res = new TreeSet();
 
        Iterator it = pFileNameConditions.iterator();
        if (it.hasNext()) {
            NameCondition cond = (NameCondition) it.next();
            
            if ( pFileNameConditions.size() > 1 ) {
                // Collect the documents matching the first condition, then
                // narrow them down with the remaining conditions.
                findMatchingFiles(res,
                        cond.getPackagePath(),
                        cond.getDocumentName(),
                        cond.getRecursive());

                while (it.hasNext()) {
                    cond = (NameCondition) it.next();
                    res = filterFileList(res, 
                            cond.getPackagePath(),
                            cond.getDocumentName(),
                            cond.getRecursive() );

                }
            } else {
                findMatchingFiles( searchAcceleratorSet,
                        cond.getPackagePath(),
                        cond.getDocumentName(),
                        cond.getRecursive());
            }    
        }
        if (res != null && res.size() > 0) {
            mQueryStrategy.addToList(searchAcceleratorSet, res);
        }
    }
    
    abstract void findMatchingFiles(Set searchAcceleratorSet, String searchBase, String packageName, boolean includeSubdirs); 
    
    /**
     * Given a document name pattern, add the names of the documents that match
     * the pattern to a set. The matching is done on each individual file name.
     * 
     * @param matchingDocuments Set which gets the names of matching documents
     * @param searchBase Search path whose directories are searched
     * @param pathName Path of the package below each search directory
     * @param pattern Pattern to compare with the file name
     * @param matchSubdirectory Whether to recurse into subdirectories below the
     *                          search directory + pathName
     * @param matchPackage If false, pathName itself is added to the matching documents.
     */
    void findMatchingFiles(Set matchingDocuments,
                                          String searchBase, String pathName,
                                          String pattern,
                                          boolean matchSubdirectory, 
                                          boolean matchPackage) {
        // Each search directory is joined to pathName with no separator added, so "/md" +
        // "/oracle/apps" gives "/md/oracle/apps"; pathName needs its own leading '/'. A null
        // pathName finds nothing in any directory.
        List pathDirs = FileUtils.getPathDirectories(searchBase);
        for (Iterator it = pathDirs.iterator(); it.hasNext(); ) {
            String baseIndex = (String) it.next();
            if (pathName != null) {
                File searchDir = new File(baseIndex + pathName);
  
                if (searchDir.exists()) {
                    // The recursive call below passes false here, so every subdirectory visited
                    // while recursing is itself added as a package path.
                    if (!matchPackage) {
                        mQueryStrategy.addMatchingFile(matchingDocuments, pathName);
                    }
                    File[] files = searchDir.listFiles();
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // so a plain file at this path gives no matches.
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File aFile = files[i];
                            String fileName = aFile.getName();
                            if (aFile.isFile()) {
                                // Look for the document here.
                                if (filesMatch(fileName,pattern)) {
                                    String docName = constructDocName(pathName, fileName);
                                    mQueryStrategy.addMatchingFile(matchingDocuments, docName);
                                }
                            } else if (matchSubdirectory) {
                                // look for the document in a subdir
                                findMatchingFiles(matchingDocuments,
                                                                  searchBase,
                                                                  constructDocName(pathName, fileName),
                                                                  pattern,
                                                                  matchSubdirectory,
                                                                  false);
                            } else {
                                if (filesMatch(fileName, pattern)) {
                                    String docName = constructDocName(pathName, fileName);
                                    mQueryStrategy.addMatchingFile(matchingDocuments, docName);
                                }
                            }
                        } // for ...
                    } // if (files != null)
                } // if (searchDir.exists()
            }
        }
    }
    
 
    /**
     * Avoids a doubled slash at the root: ("/", "a.xml") gives "/a.xml" and ("/pkg", "a.xml")
     * gives "/pkg/a.xml".
     */
    private String constructDocName(String pathName, String docName) {
        if (pathName.equals("/")) {
            return new StringBuffer().append(pathName).append(docName).toString();
        }
        return new StringBuffer().append(pathName).append("/").append(docName).toString();
    }


    QueryStrategy getQueryStrategy() {
        return mQueryStrategy;
    }
    
    abstract  boolean isFile(String searchBase); 

    /**
     * Selection sort by score, highest first. It empties the caller's list as it goes. Scores
     * [3,1,4] come out as [4,3,1]. On a tie the later element is picked first, because only a
     * strictly higher score replaces the candidate.
     */
    static List prioritizeNameConditions(List nameConditions) {

        //
        // sort the name match conditions based on its score, highest first.
        //
        List tempSegments = new LinkedList();
        for (int i = nameConditions.size() - 1; i >= 0; i--) {
            NameCondition highest = (NameCondition) nameConditions.get(i);
            for (int j = 0; j < i; j++) {
                NameCondition c = (NameCondition) nameConditions.get(j);
                if (c.getScore() > highest.getScore()) {
                    highest = c;
                }
            }
            tempSegments.add(highest);
            nameConditions.remove(highest);
        }

        return tempSegments;
    }


    void setQueryStrategy(QueryStrategy qs) {
        mQueryStrategy = qs;
    }

    
    /**
     * Must be set through setQueryStrategy before findFiles or findMatchingFiles runs, since both
     * call it without a null check.
     */
    private QueryStrategy mQueryStrategy;
}
