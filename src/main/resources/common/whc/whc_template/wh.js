// The script of a WebHelp page. search_db.js, loaded after this file, fills the search_ members.
var wh = {
    search_stemmer: null,
    search_baseNameList: [],
    search_titleList: [],
    search_wordMap: {},

    // Returns the indexes of the pages holding every word of query, in the order that the word
    // map gives for its first word.
    searchPages: function (query) {
        var found = null;
        var words = query.toLowerCase().split(/[^\p{L}\p{N}]+/u);
        for (var i = 0; i < words.length; ++i) {
            var word = words[i];
            // Like the compiler, which stores no word of a single letter.
            if (word.length == 0 || (word.length == 1 && /\p{L}/u.test(word))) {
                continue;
            }
            if (wh.search_stemmer !== null) {
                wh.search_stemmer.setCurrent(word);
                wh.search_stemmer.stem();
                word = wh.search_stemmer.getCurrent();
            }
            // Pages with an equal number of hits are grouped in a nested array.
            var pages = wh.search_wordMap.hasOwnProperty(word) ?
                [].concat.apply([], wh.search_wordMap[word]) : [];
            found = (found === null) ? pages : found.filter(function (page) {
                return pages.indexOf(page) >= 0;
            });
        }
        return (found === null) ? [] : found;
    },

    showSearchResults: function (query) {
        var results = document.getElementById("wh-search-results");
        results.textContent = "";
        if (query.trim().length == 0) {
            return;
        }
        var pages = wh.searchPages(query);
        if (pages.length == 0) {
            results.textContent = "No results.";
            return;
        }
        var list = document.createElement("ul");
        for (var i = 0; i < pages.length; ++i) {
            var link = document.createElement("a");
            link.href = wh.search_baseNameList[pages[i]];
            link.textContent = wh.search_titleList[pages[i]];
            list.appendChild(document.createElement("li")).appendChild(link);
        }
        results.appendChild(list);
    }
};
