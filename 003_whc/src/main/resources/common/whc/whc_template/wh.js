// The script of a WebHelp page. search_db.js, loaded after this file, fills the search_ members.
var wh = {
    search_stemmer: null,
    search_baseNameList: [],
    search_titleList: [],
    search_wordMap: {}
};
