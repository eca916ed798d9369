// Stand-in for the platform's knowledge folder.
package com.torneno.suiteapi.knowledge;

import com.torneno.suiteapi.content.Folder;

public class KnowledgeFolder extends Folder {
}
